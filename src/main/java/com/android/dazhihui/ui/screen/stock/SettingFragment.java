/*
 * Builds the side-drawer menu: row labels come once from a string-array resource, and each row
 * gets an icon chosen by matching its text against known label strings for the current black or
 * white theme. Taps are also routed by comparing the row's text with those label strings, and they
 * open screens, web pages, trade flows or the phone dialer. The hotline number is fetched lazily:
 * the first tap sends a request, and handleResponse parses the reply, caches the number in
 * phoneNumber and dials it. A theme change, from the row tap or from its checkbox, saves the
 * choice, notifies settingListener and calls changeLookFace, which restyles the views and clears
 * the icon cache so the adapter rebuilds it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.NavigationRequest;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingFragment extends AdvertBaseFragment implements View.OnClickListener,AppState.LookFaceListener,ResponseListener {
	/**
	 * Called after each theme switch made here; when null, only this fragment restyles itself.
	 */
	SystemSetingScreen.OnLookFaceChangeListener settingListener;
	/**
	 * 视图
	 */
	private View rootView;
	private ImageView logoView;
	private TextView versionView;
	private TextView phoneView;

	private Dazhihui config = Dazhihui.Holder.getInstance();
	/**
	 * Kept from onCreateView so MenuAdapter can inflate rows, so it must be set before the list
	 * first asks for a view.
	 */
	private LayoutInflater inflater;
	/**
	 * ListView
	 */
	private ListView listView;
	private MenuAdapter adapter;
	/**
	 * Two divider views that only changeLookFace recolours, per theme.
	 */
	private View deliverView1, deliverView2;
	/**
	 * 菜单List
	 */
	private String[] menuItems;
	/**
	 * Drawable ids that match menuItems by index, built in getView for the current theme.
	 * changeLookFace sets this to null so the next bind rebuilds it, and a label that matches no
	 * known string keeps id 0.
	 */
	private int[] menuIcons;
	/**
	 * The latest hotline query; handleResponse checks replies against this exact object, so a
	 * reply to an older request is ignored.
	 */
	SimpleRequest request;
	/**
	 * Null until a hotline reply is parsed. Once set, later taps dial straight away and send no
	 * new request.
	 */
	String phoneNumber = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated without a parent, so the layout's root layout parameters are not applied
		// against the container.
		rootView = inflater.inflate(R.layout.home_menu, null);
		logoView = (ImageView) rootView.findViewById(R.id.img);
		versionView = (TextView) rootView.findViewById(R.id.tv_version);
		listView = (ListView) rootView.findViewById(R.id.listview_func);
		phoneView = (TextView)rootView.findViewById(R.id.tv_phone);
		deliverView1 = rootView.findViewById(R.id.deliver1);
		deliverView2 = rootView.findViewById(R.id.deliver2);
		// 版本信息
		String curVer = Dazhihui.Holder.getInstance().currentVersion;
		// Uses the version in the shared holder when present; when it is null or empty, the
		// versionName resource is used instead. Both are shown with a leading V.
		if (TextUtils.isEmpty(curVer)) {
			curVer = getResources().getString(R.string.versionName);
		}
		versionView.setText("V" + curVer);
		adapter = new MenuAdapter();
		listView.setDivider(null);
		// The same selector is set again on every theme change in changeLookFace.
		listView.setSelector(R.drawable.main_left_item_bg_white);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are matched by their shown text, not by position, so these branches work
				// whatever order or subset of labels the resource array holds. Text matching no
				// label does nothing here and still reaches the page switch below.
				String curText = ((TextView) view.findViewById(R.id.tv)).getText().toString();
				Resources res = getResources();
				if(curText.equals(res.getString(R.string.DrawerSettingMenu_CustomeServiceHotline))){
					// The first tap only sends the query, and dialing happens later in
					// handleResponse. Each tap before a reply arrives sends another request and
					// replaces this.request, so only the newest reply is acted on.
					if (phoneNumber == null) {
						request = new SimpleRequest();
						request.payload = AppUtil.getPhoneQueryPayload();
						// Registered before sending so the reply is delivered to this fragment's
						// handleResponse.
						registRequestListener(request);
						sendRequest(request);
					}else{
							// For these two broker ids, a confirm dialog comes before a direct
							// ACTION_CALL. Every other broker gets ACTION_DIAL, which opens the
							// dialer with the number filled in and leaves the call to the user.
							if (AppUtil.getBrokerId() == 8647 || AppUtil.getBrokerId() == 8627) {
								ConfirmDialog2 dialog = new ConfirmDialog2();
								dialog.setTitle(res.getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
								dialog.message = "欢迎拨打" + AppUtil.getCompanyName() + "客服热线 电话:" + phoneNumber;
								dialog.setPositiveButton("拨打电话", new ConfirmDialog2.ConfirmListener() {
									@Override
									public void onListener() {
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:" + phoneNumber));
										startActivity(intent);
									}
								});
								dialog.setNegativeButton("取消", null);
								dialog.show(getActivity());
							} else {
								Intent intent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + phoneNumber));
								startActivity(intent);
							}
					}
				}else if(curText.equals(res.getString(R.string.DrawerSettingMenu_EarlyWarningSettings))){
					Intent intent1 = new Intent(getActivity(),MessageCenterList.class);
					Bundle bundle = new Bundle();
					// MessageCenterList reads the byte extra "type": 1 for this row, 2 for the My
					// Message row below.
					bundle.putByte("type", (byte) 1);
					intent1.putExtras(bundle);
					startActivity(intent1);
				}else if(curText.equals(res.getString(R.string.DrawerSettingMenu_OpenAccount))){
					// The dispatcher turns the navigation request into an Intent, which is then
					// started from the host activity.
					Intent intent1 = EventDispatcher.dispatch(new NavigationRequest(getActivity(), null, 5000));
					getActivity().startActivity(intent1);
				}
				else if(curText.equals(res.getString(R.string.DrawerSettingMenu_MyMessage))){
					Intent intent1 = new Intent(getActivity(),MessageCenterList.class);
					Bundle bundle = new Bundle();
					bundle.putByte("type", (byte) 2);
					intent1.putExtras(bundle);
					startActivity(intent1);
				}
				//营业网点
				else if(curText.equals(res.getString(R.string.DrawerSettingMenu_BusinessOutlets))){
					// This broker id opens function 5002 in the app; every other broker opens the
					// outlets web page, with the row text as its title.
					if(AppUtil.getBrokerId()==8615){
						StockNavigator.openFunction(getActivity(), null, 5002);
					}
					else{
						String url = res.getString(R.string.BusinessOutletsUrl);
						StockNavigator.openUrl(getActivity(), url, curText);
					}
				}
				// 更改界面风格
				else if (curText.equals(res.getString(R.string.DrawerSettingMenu_ChangeLook))) {
					// Flips between BLACK and WHITE. It stores 1 for white and 0 for black under
					// dzh_look_face and commits at once, then updates the shared holder's theme
					// and mLookFace so the two stay in step.
					SettingsStore settings = SettingsStore.getInstance();
					if (mLookFace == LookFace.BLACK) {
						Dazhihui.Holder.getInstance().theme = LookFace.WHITE;
						settings.putInt("dzh_look_face", 1);
						settings.commit();
						mLookFace=LookFace.WHITE;
					} else {
						Dazhihui.Holder.getInstance().theme = LookFace.BLACK;
						settings.putInt("dzh_look_face", 0);
						settings.commit();
						mLookFace=LookFace.BLACK;
					}
					// Order matters: setLookFace, then the listener, then changeLookFace.
					// changeLookFace clears menuIcons and refreshes the list, so icons are rebuilt
					// for the new mLookFace.
					setLookFace();
					if(settingListener!=null){
						settingListener.onLookFaceChange();
					}
					changeLookFace(mLookFace);
				}
				else if(curText.equals(res.getString(R.string.DrawerSettingMenu_SystemSetting))){
					Intent intent1 = new Intent(getActivity(),SystemSetingScreen.class);
					startActivity(intent1);
				}
				// 公司简介
				else if (curText.equals(res.getString(R.string.DrawerSettingMenu_CompanyProfile))) {
					String url = res.getString(R.string.CompanyProfileUrl);
					StockNavigator.openUrl(getActivity(), url, curText);
				}
				// 重要提示
				else if (curText.equals(res.getString(R.string.DrawerSettingMenu_ImportantNotice))) {
					String url = res.getString(R.string.ImportantNoticeUrl);
					StockNavigator.openUrl(getActivity(), url, curText);
				}
				// 常见问题
				else if (curText.equals(res.getString(R.string.DrawerSettingMenu_CommonProblem))) {
					String url = res.getString(R.string.CommonProblemUrl);
					StockNavigator.openUrl(getActivity(), url, curText);
				}
				// 风险提示
				else if (curText.equals(res.getString(R.string.DrawerSettingMenu_RiskWarning))) {
					String url = res.getString(R.string.RiskWarningUrl);
					StockNavigator.openUrl(getActivity(), url, curText);
				}
				// 在线客服
				else if (curText.equals(res.getString(R.string.DrawerSettingMenu_OnlineService))) {
					String url = res.getString(R.string.OnlineServiceUrl);
					StockNavigator.openUrl(getActivity(), url, curText);
				}
				//营业网点
				else if (curText.equals(res.getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) {
					// Unlike the BusinessOutlets row, this row opens function 5002 for every
					// broker.
					StockNavigator.openFunction(getActivity(), null, 5002);
				}
				else if(curText.equals(res.getString(R.string.DrawerSettingMenu_Disclaimer))){
					Intent intent1 = new Intent(getActivity(),SettingThirdScreen.class);
					// SettingThirdScreen reads screenType; 3 is passed for the disclaimer.
					intent1.putExtra("screenType", 3);
					startActivity(intent1);
				}
				else if(curText.equals(res.getString(R.string.DrawerSettingMenu_OnlineBusinessHall))){
					TradeHelper.startTrade(getActivity(), 1, null, null, 33);
				}
				else if(curText.equals(res.getString(R.string.DrawerSettingMenu_AccountManagement))){
					EventDispatcher.dispatch(new NavigationRequest(getActivity(), 5005));
				}
				else if(curText.equals(res.getString(R.string.DrawerSettingMenu_Shopping_Mall))){
					//商城
					StockNavigator.openUrl(getActivity(), "http://shop.example:18411/mpay-trader/jsp/pay/product/index.jsp", "");
				}
				// Runs after every branch, including the hotline request. Only the theme row is
				// excluded, so toggling the look keeps the current page.
				if (getActivity() instanceof MainScreen) {
					if (!curText.equals(res.getString(R.string.DrawerSettingMenu_ChangeLook))) {
						((MainScreen) getActivity()).setCurrentPage(1);
					}
				}
			}
		});
		// Sets the phone line's visibility and text before the view is first shown.
		refresh();
		return rootView;
	}
	
	@Override
	public void refresh(){
		// Shows only the first stored phone number, and only when the array exists, is not empty
		// and its first entry is not empty.
		if(phoneView != null && AppConfig.phoneNumbers != null && AppConfig.phoneNumbers.length > 0 &&
				!TextUtils.isEmpty(AppConfig.phoneNumbers[0])){
			String decorationCode = AppConfig.phoneNumbers[0];
			// Keeps the first three and last four characters, so 12345678901 becomes 123****8901;
			// the number must have at least four characters for both substrings.
			String head = decorationCode.substring(0, 3);
			int length = decorationCode.length();
			String tail = decorationCode.substring(length - 4, length);
			String newPhone = head + "****" + tail;
			// Visible only when logged in. Otherwise INVISIBLE hides the text but keeps its space
			// in the layout.
			if(UserManager.getInstance().isLogin()){
				phoneView.setText("手机号  " + newPhone);
				phoneView.setVisibility(View.VISIBLE);
			}else{
				phoneView.setVisibility(View.INVISIBLE);
			}
		}else{
			phoneView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onStatusByte(byte status) {
	}

	@Override
	public void onRefreshed() {
	}

	/**
	 * Loads the resource array once and caches it in menuItems. getView's icon builder reads that
	 * field directly, so it calls this first.
	 */
	private String[] getMenuItems() {
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.DrawerSettingMenu);
		}
		return menuItems;
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// The identity check ignores replies to any other request this fragment may be registered
		// for.
		if (request == this.request) {
			ByteResponse btResp = (ByteResponse) response;
			if (btResp != null) {
				try {
					// Expects a JSON array whose first object has a "phone" array and takes its
					// first entry, as in [{"phone":["12345678901"]}].
					String unicodeSting = new String(btResp.data, "UTF-8");
					JSONArray js = new JSONArray(unicodeSting);
					JSONArray array = js.getJSONObject(0).getJSONArray("phone");
					phoneNumber = array.getString(0);
					// Uses the same broker split as the tap handler: a confirm dialog with
					// ACTION_CALL, or ACTION_DIAL otherwise.
					if (AppUtil.getBrokerId() == 8647 || AppUtil.getBrokerId() == 8627) {
						ConfirmDialog2 dialog = new ConfirmDialog2();
						dialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
						dialog.message = "欢迎拨打" + AppUtil.getCompanyName() + "客服热线 电话:" + phoneNumber;
						dialog.setPositiveButton("拨打电话", new ConfirmDialog2.ConfirmListener() {
							@Override
							public void onListener() {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
								startActivity(intent);
							}
						});
						dialog.setNegativeButton("取消", null);
						dialog.show(getActivity());
					} else {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				} catch (UnsupportedEncodingException e) {
					// If parsing fails before phoneNumber is assigned, it stays null and the next
					// tap sends a fresh request.
					Functions.logError();
				} catch (JSONException e) {
					Functions.logError();
				}
			}
		}
	}

	/**
	 * Network errors do nothing here, so phoneNumber stays null and a later tap retries.
	 */
	@Override
	public void netException(Request request, Exception exception) {
		
	}

	/**
	 * Timeouts are handled like network errors: nothing changes and the next tap sends a new
	 * query.
	 */
	@Override
	public void handleTimeout(Request request) {
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 *   适配器
	 * **/
	final class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row per label in the cached resource array.
			return getMenuItems().length;
		}

		@Override
		public Object getItem(int position) {
			return getMenuItems()[position];
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the positions themselves.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View curView = convertView;
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (curView == null) {
				curView = inflater.inflate(R.layout.homemenu_func_layout, null);
				viewHolder = new SettingFragment.ViewHolder();
				viewHolder.titleText = (TextView) curView.findViewById(R.id.tv);
				viewHolder.iconImage = (ImageView) curView.findViewById(R.id.img);
				viewHolder.arrowImage = (ImageView) curView.findViewById(R.id.img_arrow);
				viewHolder.checkBox = (CheckBox) curView.findViewById(R.id.checkbox);
				viewHolder.divider = curView.findViewById(R.id.deliver3);
				curView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) curView.getTag();
			}
			viewHolder.titleText.setText(getMenuItems()[position]);
			// 按菜单文字和当前风格选取图标，风格切换时重新生成
			if (menuIcons == null) {
				// Called for its side effect: it fills menuItems before the field is read directly
				// below.
				getMenuItems();
				menuIcons = new int[menuItems.length];
				// WHITE picks the _white drawables; any other theme value takes the plain set in
				// the else branch.
				if (mLookFace == LookFace.WHITE) {
					for (int i = 0; i < menuItems.length; i++) {
						if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline)))
							menuIcons[i] = R.drawable.kfrx_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings)))
							menuIcons[i] = R.drawable.yjsz_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_MyMessage)))
							menuIcons[i] = R.drawable.wdxx_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets)))
							menuIcons[i] = R.drawable.yywd_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_SystemSetting)))
							menuIcons[i] = R.drawable.xtsz_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook)))
							menuIcons[i] = R.drawable.hf_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_OpenAccount))) 
							menuIcons[i] = R.drawable.open_account_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineService))) 
							menuIcons[i] = R.drawable.zxkf_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_CompanyProfile))) 
							menuIcons[i] = R.drawable.gsjj_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) 
							menuIcons[i] = R.drawable.fjyyb_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_ImportantNotice))) 
							menuIcons[i] = R.drawable.zygg_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_CommonProblem)))
							menuIcons[i] = R.drawable.cjwt_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_RiskWarning)))
							menuIcons[i] = R.drawable.fxts_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_Disclaimer)))
							menuIcons[i] = R.drawable.mzsm_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineBusinessHall)))
							menuIcons[i] = R.drawable.wt_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_AccountManagement)))
							menuIcons[i] = R.drawable.am_white;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_Shopping_Mall)))
							menuIcons[i] = R.drawable.sc_white;
					}
				}
				else{
					for (int i = 0; i < menuItems.length; i++) {
						if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline))){
							menuIcons[i] = R.drawable.kfrx;
						}
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) 
							menuIcons[i] = R.drawable.yjsz;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_MyMessage)))
							menuIcons[i] = R.drawable.wdxx;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets)))
							menuIcons[i] = R.drawable.yywd;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_SystemSetting)))
							menuIcons[i] = R.drawable.xtsz;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook)))
							menuIcons[i] = R.drawable.hf;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_OpenAccount))) 
							menuIcons[i] = R.drawable.open_account;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineService))) 
							menuIcons[i] = R.drawable.zxkf;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_CompanyProfile))) 
							menuIcons[i] = R.drawable.gsjj;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) 
							menuIcons[i] = R.drawable.fjyyb;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_ImportantNotice))) 
							menuIcons[i] = R.drawable.zygg;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_CommonProblem)))
							menuIcons[i] = R.drawable.cjwt;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_RiskWarning)))
							menuIcons[i] = R.drawable.fxts;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_Disclaimer)))
							menuIcons[i] = R.drawable.mzsm;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_OnlineBusinessHall)))
							menuIcons[i] = R.drawable.wt;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_AccountManagement)))
							menuIcons[i] = R.drawable.am;
						else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_Shopping_Mall)))
							menuIcons[i] = R.drawable.sc;
					}
				}
			}
			// Falls back to the generic icon only when position is outside the icon array; a label
			// that matched nothing still gives id 0.
			int resid = R.drawable.icon;
			if (position >= 0 && position < menuIcons.length) {
				resid = menuIcons[position];
			}
			viewHolder.iconImage.setImageResource(resid);
			// 箭头
			viewHolder.arrowImage.setVisibility(View.GONE);
            // Sets the divider colour and text colour per theme on every bind, because recycled
            // rows keep the colours of their last theme.
            switch (mLookFace){
				case BLACK: 
					viewHolder.divider.setBackgroundColor(0xFF243348);
					viewHolder.titleText.setTextColor(getResources().getColor(R.color.homemenuText));
					break;
				case WHITE: 
					viewHolder.divider.setBackgroundColor(0xFF345580);
					viewHolder.titleText.setTextColor(getResources().getColor(R.color.homemenuTextWhite));
					break;
			}
			// Only the theme row shows a checkbox, and checked means WHITE. Its state is read from
			// the shared holder's theme, not from mLookFace.
			if (getMenuItems()[position].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				if (Dazhihui.Holder.getInstance().theme == LookFace.BLACK) {
					viewHolder.checkBox.setChecked(false);
				} else {
					viewHolder.checkBox.setChecked(true);
				}
				viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						SettingsStore settings = SettingsStore.getInstance();
						// Switches only when the checkbox disagrees with mLookFace. When they
						// already match, nothing is saved, but setLookFace, the listener and
						// changeLookFace still run.
						if (isChecked && mLookFace == LookFace.BLACK) {
							Dazhihui.Holder.getInstance().theme = LookFace.WHITE;
							settings.putInt("dzh_look_face", 1);
							settings.commit();
							mLookFace=LookFace.WHITE;
						} else if (!isChecked && mLookFace == LookFace.WHITE) {
							Dazhihui.Holder.getInstance().theme = LookFace.BLACK;
							settings.putInt("dzh_look_face", 0);
							settings.commit();
							mLookFace=LookFace.BLACK;
						}
						setLookFace();
						if(settingListener!=null){
							settingListener.onLookFaceChange();
						}
						changeLookFace(mLookFace);
					}
				});
			}
			else {
				// Hides the checkbox again in case this recycled row last showed the theme row.
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			return curView;
		}
	}

	/**
	 * Caches a row's child views so that binding a recycled row needs no lookups.
	 */
	final class ViewHolder {
		TextView titleText;
		ImageView iconImage, arrowImage;
		CheckBox checkBox;
		View divider;
	}
	
	@Override
	public void onClick(View v) {
		// Posts a message that, after 300 ms, switches the host to page 1. The handler runs on the
		// calling thread's looper, and the host activity must be a MainScreen for the cast.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				((MainScreen) getActivity()).setCurrentPage(1);
			}
		};
		Message message = Message.obtain();
		handler.sendMessageDelayed(message, 300);
	}
	
	@Override
	public void changeLookFace(LookFace mLookFace) {
		// Both themes use the same selector; they differ in root background and divider colours.
		switch (mLookFace) {
		     case BLACK: 
		    	this.rootView.setBackgroundResource(R.drawable.main_left_bg_black);
		    	listView.setSelector(R.drawable.main_left_item_bg_white);
		    	deliverView1.setBackgroundResource(R.color.theme_black_main_screen_left_deliver1);
		    	deliverView2.setBackgroundResource(R.color.theme_black_main_screen_left_deliver2);
		    	// Clearing the cache before notifyDataSetChanged makes the next getView rebuild
		    	// the icons for the new theme.
		    	menuIcons = null;
				adapter.notifyDataSetChanged();
			    break;
		     case WHITE: 
		    	 this.rootView.setBackgroundResource(R.drawable.main_left_bg_white);
		    	 listView.setSelector(R.drawable.main_left_item_bg_white);
		    	 deliverView1.setBackgroundResource(R.color.theme_white_main_screen_left_deliver1);
			     deliverView2.setBackgroundResource(R.color.theme_white_main_screen_left_deliver2);
		    	 menuIcons = null;
				 adapter.notifyDataSetChanged();
			    break;
	    }
	}
	
	/**
	 * Holds default settings for account opening: prompt text, a 640 by 480 size and a frame rate
	 * of 30. The fields are public and not final, so each instance can be changed.
	 */
	public static final class AccountOpenConfig
    {
        
        public String agreementText = "我已理解各协议,同意提交开户申请,拍摄时请用普通话大声朗读以下数字:";

        public int width = 640;

        public int height = 480;
        
        public int frameRate = 30;

    }
	
}
