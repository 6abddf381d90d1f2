/*
 * Builds and runs a stock app's home screen: a swipeable ad banner, a rolling bulletin line, a
 * drag-reorderable grid of function shortcuts, and a news area shown either as native sections or
 * as an embedded web page. onActivityCreated calls loadData, which first renders from bundled
 * assets or the file cache and then sends network requests; handleResponse sends each reply to the
 * right parser by comparing the request object against the fields that hold them. The function
 * list is merged from three sources: server config, the in-memory map in Dazhihui.Holder, and
 * lists saved in SharedPrefs. applyFunctionList updates those stores before reloadFunctionList
 * reads them, so the two must run in that order. Broker id checks choose per-broker behaviour
 * throughout, and LookFace switches the colours.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.util.NumberUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.HomeDataManager;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestCallback;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.NavigationRequest;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.model.stock.BulletinEntity;
import com.android.dazhihui.ui.model.stock.FinancialProducts;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.server.ServerManager;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhRefreshLayout;
import com.android.dazhihui.ui.widget.HomeNewsItemView;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.VerticalMarqueeView;
import com.android.dazhihui.ui.widget.dragexpandgrid.listener.DragReorderListener;
import com.android.dazhihui.ui.widget.dragexpandgrid.view.CustomGroup;
import com.android.dazhihui.ui.widget.dragexpandgrid.view.DragGridStyle;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.ColorUtils;
import com.android.dazhihui.util.FileCache;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.util.AssetReader;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends AdvertBaseFragment implements DzhHeader.TitleListener, DzhHeader.ChildClickListener, DzhRefreshLayout.OnLoadListener {
	/**
	 * Set in onCreateView when the broker id is 8661. It forces the white theme, adds the
	 * financial-product block and always appends the theme query parameter to the news URL.
	 */
	private boolean isSpecialBuild = false;
	
	/**
	 * handleResponse matches replies to these fields by identity. Each send overwrites the field,
	 * so a late reply to an earlier request of the same kind matches no branch and is dropped.
	 */
	private SimpleRequest homeRequest;
	private SimpleRequest downloadRequest;
	private SimpleRequest versionRequest;
	private SimpleRequest optionalRequest;
	private SimpleRequest adRequest;
	private SimpleRequest financialRequest = null;
	/**
	 * Up to three version checks (tags 0, 1, 2) can be in flight at once, so they are kept in
	 * lists. A reply is matched with remove(), which also drops the entry once it is answered. The
	 * download requests those checks start are held the same way.
	 */
	private List<Request> versionRequests = new ArrayList<Request>();
	private List<Request> downloadRequests = new ArrayList<Request>();

	private TextView moreBulletinText;
	private VerticalMarqueeView bulletinMarquee;
	private LinearLayout bulletinLayout;
	private ImageView bulletinIcon;
	/**
	 * 切换主题用到的头布局
	 * */
	private DzhHeader header;
	/**
	 * 系统设置各界面监听事件
	 * */
	private SystemSetingScreen.OnLookFaceChangeListener listener;
	private View rootView;
	private View divider1, divider2;
	private LinearLayout rootLayout;
	private DzhRefreshLayout refreshLayout;

	private CustomGroup functionGrid;

	private LinearLayout newsContainer;
	private NewsSectionAdapter[] newsAdapters;
	private MyWebVeiw webView;
	/**
	 * Set true at the start of loadData and false only at the end of parseHomeConfig. If parsing
	 * throws before that end, it stays true, and show() may then run loadData again.
	 */
	private boolean dataPending = false;

	private ArrayList<FunctionItemInfo> functionItems = new ArrayList<FunctionItemInfo>();//功能按钮list;
	/**
	 * Maps the config version string "vs" to the raw data JSON. handleResponse clears the map
	 * before putting, so it holds only the latest version, and writes it to
	 * /defaultFunctionDate.txt for loadData to replay.
	 */
	private Map<String, String> cachedFunctionData = new LinkedHashMap<String, String>();
	/**
	 * Public static so other screens can read the parsed bulletins. todayBulletins feeds the
	 * marquee, and a marquee click index is used directly as an index into it.
	 */
	public static List<BulletinEntity> bulletins;
	public static List<BulletinEntity> todayBulletins;// 当天的所有公告
	// 今天日期
	private String todayDate = null;
	/**
	 * Filled by showNewsSections with two sections. show() treats a null or empty section as a
	 * sign that data still needs loading.
	 */
	private ArrayList<JpNewsVo> newsVos = new ArrayList<JpNewsVo>();//资讯类型list
	private LayoutInflater inflater;
	private boolean activityCreated = false;
	private RelativeLayout adLayout;
	private AdAdapter adAdapter;
	private ViewFlow adFlow;
	/**
	 * Replaced as a whole by refreshAds and read directly by AdAdapter, so the adapter must be
	 * notified after each replacement.
	 */
	private List<AdItem> adItems = new ArrayList<AdItem>();
	private CircleFlowIndicator adIndicator = null;
	private int newsType;
	private String newsUrl;
	/**
	 * X position of the last ACTION_DOWN on the banner. The touch listener uses it to tell a
	 * rightward drag from a leftward one.
	 */
	private int touchStartX = 0;
	/**
	 * Link URL and sgamer of function 22007 when the broker id is 8627. They are captured while
	 * the config is parsed or the list is reloaded, and passed in the bundle when that tile is
	 * tapped.
	 */
	private String wisdomBaseUrl = "";
	private String wisdomBaseUrl2 = "";

	/**
	 * Snapshot of the latest non-default function list received while the user has edited data.
	 * applyFunctionList compares it with the default list to find functions the server no longer
	 * sends.
	 */
	private List<FunctionItemInfo> editedFunctions = new ArrayList<FunctionItemInfo>();

	/**
	 * Null until parseHomeConfig inflates the financial block. showFinancialProducts skips drawing
	 * cards while it is null.
	 */
	private LinearLayout financialContainer = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Wires up the views and click handlers. The ad banner is inflated separately, inserted at
		// index 0 of rootLayout and kept hidden until refreshAds finds items with images.
		rootView = inflater.inflate(R.layout.home_fragment, container, false);
		this.inflater = inflater;
		// Must be computed before onActivityCreated runs loadData, because parseHomeConfig and
		// changeLookFace branch on it.
		isSpecialBuild = AppUtil.getBrokerId() == 8661;
		adAdapter = this.new AdAdapter(getActivity());

		rootLayout = (LinearLayout) rootView.findViewById(R.id.myLinearLayout);
		bulletinMarquee = (VerticalMarqueeView) rootView.findViewById(R.id.verticalMarquee);
		bulletinLayout = (LinearLayout) rootView.findViewById(R.id.lay_bulletin);
		bulletinIcon = (ImageView) rootView.findViewById(R.id.ivBulletin);
		moreBulletinText = (TextView) rootView.findViewById(R.id.tv_bulletin_more);
		// The "more" link opens the news list screen with screenType 1 and the bulletin title.
		moreBulletinText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MoreNewsListScreen.class);
				Bundle bundle = new Bundle();
				bundle.putInt("screenType", 1);
				bundle.putString("name", "公告");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		adLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.hj_ui_ads, null);
		adFlow = (ViewFlow) adLayout.findViewById(R.id.vf_ad);
		// On a move over the first slide with the finger going right (down at x=100, move to x=140
		// gives xDiff 40), the parent is allowed to intercept, so the drag can go to the parent.
		// In every other case the banner keeps the gesture.
		adFlow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int eventX = (int) event.getX();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchStartX = eventX;
						break;
					case MotionEvent.ACTION_MOVE:
						int xDiff = eventX - touchStartX;
						if(adFlow.getSelectedItemPosition() == 0 && xDiff > 0) {
							rootView.getParent().requestDisallowInterceptTouchEvent(false);
						}else {
							rootView.getParent().requestDisallowInterceptTouchEvent(true);
						}
						break;
				}
				return false;// 不把事件在这ViewGroup处理，需要给ImageView再处理触屏事件
			}
		});
		adFlow.setAdapter(adAdapter);
		adIndicator = (CircleFlowIndicator) adLayout.findViewById(R.id.vf_indic_ad);
		adFlow.setFlowIndicator(adIndicator);
		adFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks are ignored while the list is empty; a banner with no items has nothing
				// to open.
				if(adItems.size() > 0) {
					String linkUrl = adItems.get(position).linkUrl;
					if(!TextUtils.isEmpty(linkUrl)) {
						if(!linkUrl.endsWith("json")){
							String link = linkUrl;
							if (linkUrl.indexOf("//") == -1) {
								link = "http://" + link;
							}
							StockNavigator.openUrl(getActivity(), link, "");
						}else {
							Bundle bundle = new Bundle();
							bundle.putString("url", adItems.get(position).linkUrl);
							// 给详情页面传递消息标签
							bundle.putString("title"," ");
							bundle.putString("source", adItems.get(position).source);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(getActivity(), NewsDetailInfo.class);
							startActivity(intent);
						}
					}
				}
			}
		});
		// The banner stays hidden until refreshAds finds at least one item with an image.
		adLayout.setVisibility(View.GONE);
		rootLayout.addView(adLayout,0);

		header = (DzhHeader) rootView.findViewById(R.id.home_header);
		// Registers this fragment as the header's title and child-click listener, so
		// createTitleObj, getTitle and OnChildClick are called back.
		header.setListeners(getActivity(),this);

		refreshLayout = (DzhRefreshLayout)rootView.findViewById(R.id.refresh_view);
		functionGrid = (CustomGroup) rootView.findViewById(R.id.function_gridview_Layout);
		newsContainer = (LinearLayout) rootView.findViewById(R.id.home_news);

		divider1 = rootView.findViewById(R.id.divider);
		divider2 = rootView.findViewById(R.id.divider2);

		return rootView;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// show() rebuilds the function grid only after this flag is set, because the grid's
		// listener and the first load are wired here.
		activityCreated = true;
		if(refreshLayout != null){
			// Pull-to-refresh ends up in onLoad. handleResponse and the error callbacks move the
			// layout to state 1 or 2 when replies arrive.
			refreshLayout.setOnLoadListener(this);
			// Set pull up enable when set refresh listener.
			refreshLayout.setEnablePullUp(true);
		}

		// Attached before loadData fills the grid, so drag edits made on the first rendered list
		// are written back to functionItems.
		functionGrid.setDragReorderListener(reorderListener);
		loadData();
	}

	/**
	 * Keeps functionItems in step with drag edits on the grid and saves the list under
	 * "USER_SELF_DATE" after each change. Grid positions equal list indexes because the grid is
	 * fed functionItems through setList.
	 */
	private DragReorderListener reorderListener = new DragReorderListener() {

		@Override
		public void onItemRemoved(int index) {
			functionItems.remove(index);
			SharedPrefs.getInstance(getActivity()).put("USER_SELF_DATE", functionItems);
		}


		@Override
		public void onItemMoved(int fromPosition, int toPosition) {
			// Moves the item by swapping it with each neighbour in turn, which shifts the items in
			// between by one place. For example, moving [A,B,C,D] from 0 to 2 gives [B,A,C,D] and
			// then [B,C,A,D]; moving from 3 to 1 gives [A,B,D,C] and then [A,D,B,C]. The final set
			// writes the moved item at the target again.
			FunctionItemInfo tempFi = functionItems.get(fromPosition);
			if (fromPosition < toPosition) {
				for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(functionItems, i, i + 1);
				}
			} else if (fromPosition > toPosition) {
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(functionItems, i, i - 1);
				}
			}
			functionItems.set(toPosition, tempFi);
			SharedPrefs.getInstance(getActivity()).put("USER_SELF_DATE", functionItems);
		}


		@Override
		public void onItemClick(int index) {
			// An index equal to the list size is the trailing "more" cell, and a blank funid is
			// treated the same. Both switch the main screen to the tab with that numeric id.
			if(index==functionItems.size()|| TextUtils.isEmpty(functionItems.get(index).getFunid())){
				// More icon.
				((MainScreen) getActivity()).switchTab(1342177280, null, 0);
			}else{
				boolean jump = false;
				FunctionItemInfo fn = functionItems.get(index);
				// Items with linktype "BS" open a URL or a broker-specific flow. All other items
				// are dispatched by their numeric funid in the switch below.
				if(fn.getLinktype().equals("BS")){
					// Broker-specific overrides are tested in order and the first match wins.
					// Everything else falls to the generic URL branch at the end.
					if(fn.getFunid().equals("30001") && AppUtil.getBrokerId() == 8704){
						EventDispatcher.dispatch(new NavigationRequest(getActivity(),null, 5000));
					}else if(fn.getFunid().equals("22007") && AppUtil.getBrokerId() == 8627){
						Bundle bundle = new Bundle();
						bundle.putString("wisdomBaseUrl", wisdomBaseUrl);
						bundle.putString("wisdomBaseUrl2", wisdomBaseUrl2);
						EventDispatcher.dispatch(new NavigationRequest(getActivity(), bundle, -1, 5013));
					}
					else if (fn.getFunid().equals("30001") && AppUtil.getBrokerId() == 8662){
						try {
							// First tries to start another installed app by its package. If that
							// throws, the function's linkurl is opened with ACTION_VIEW instead.
							Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.thinkive.mobile.account_gk");
							startActivity(intent);
						}catch (Exception e){
							Uri uri = Uri.parse(fn.getLinkurl());
							Intent intent = new Intent(Intent.ACTION_VIEW,uri);
							startActivity(intent);
						}
					}else if (fn.getFunid().equals("22006") && AppUtil.getBrokerId() == 8627) {

						// Counts as logged in when mobileLoginData has at least two entries and
						// the first has 11 or more characters. Otherwise MobileLogin is opened
						// with the link passed as "url".
						if (AppConfig.mobileLoginData != null && AppConfig.mobileLoginData.length >= 2
								&& AppConfig.mobileLoginData[0].length() >= 11) {
							StockNavigator.openUrl(getActivity(), fn.getLinkurl(), fn.getFunname());
						} else {
							// 未登录的跳转登录界面
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("url", fn.getLinkurl());
							intent.putExtras(bundle);
							intent.setClass(getActivity(), MobileLogin.class);
							startActivity(intent);
						}
					}else{
						String link = fn.getLinkurl();
						if(link.indexOf("//")==-1){
							link="http://"+link;
						}

						if (Functions.getFunctionType(fn.getFunid()) == 31001) {
							link = appendTradeParams(link);
						}

						// For the white-listed function id when the broker id is 8628: a logged-in
						// user gets the DZHSPECIAL=274 marker replaced by
						// TradeConstants.specialParam. Otherwise the item is parked in
						// TradeHelper.pendingFunctionItem, a goto flag is put in ServerManager's
						// bundle, and the login page opens with no URL opened.
						if(fn.getFunid().equals(getResources().getString(R.string.HOME_FUNC_WHITE_LIST_SPECIAL_30004))){

							if(AppUtil.getBrokerId() == 8628) {
								if (TradeHelper.isLoggedIn()) {
									link = link.replace("DZHSPECIAL=274",
											TradeConstants.specialParam);
								} else {
									TradeHelper.pendingFunctionItem = fn;
									String gotoFlag = "service_center_for_datong";
									Bundle bundle = new Bundle();
									bundle.putString("gotoFlag", gotoFlag);
									ServerManager.getInstance().bundle = bundle;
									TradeHelper.openLoginPage(getActivity());
									return;
								}
							}
						}
						StockNavigator.openUrl(getActivity(), link, fn.getFunname());
					}
				}else{
					Context activity = getActivity();

					// Each case sets jump only when it handled the tap. Cases 22003 and 22004
					// handle it for every broker; the others only for their broker id. Anything
					// unhandled goes to StockNavigator.openFunction with the funid as the function
					// code.
					switch(NumberUtils.parseInt(functionItems.get(index).getFunid())){
						case 20018:
						case 22001:
							if(AppUtil.getBrokerId() == 8634){
								Bundle bundle = new Bundle();
								bundle.putString("url", fn.getLinkurl());
								EventDispatcher.dispatch(new NavigationRequest(activity, bundle, 0, 5000));
								jump = true;
							}
							break;
						case 20019:
							if(AppUtil.getBrokerId() == 8661){
								if(TradeHelper.isLoggedIn()){
									Bundle bundle = new Bundle();
									bundle.putString("url", fn.getLinkurl());
									// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start
									// an activity, so the flag is added in that case.
									Intent intent = EventDispatcher.dispatch(new NavigationRequest(activity, bundle, 0, 5001));
									if(!(activity instanceof Activity)){
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									}
									activity.startActivity(intent);
								} else {
									// When not logged in, the link is kept in
									// TradeHelper.pendingUrl and a goto flag is placed in
									// ServerManager's bundle before the login page is opened from
									// the app-wide context.
									TradeHelper.pendingUrl = fn.getLinkurl();
									String gotoFlag = "bussiness_mall_for_guoyuan";
									Bundle bundle = new Bundle();
									bundle.putString("gotoFlag", gotoFlag);
									ServerManager.getInstance().bundle = bundle;
									TradeHelper.openLoginPage((Context) AppState.getInstance().context);
								}
								jump = true;
							}
							break;
						case 20024:
							if(AppUtil.getBrokerId() == 8661){
								EventDispatcher.dispatch(new NavigationRequest(activity, new Bundle(), 0, 5015));
								jump = true;
							}
							break;
						case 20025:
							if(AppUtil.getBrokerId() == 8661){
								if (TradeHelper.isLoggedIn()) {
									StockNavigator.openDefault();
								} else {
									String gotoFlag = "online_service_for_guoyuan";
									Bundle bundle = new Bundle();
									bundle.putString("gotoFlag", gotoFlag);
									ServerManager.getInstance().bundle = bundle;
									TradeHelper.openLoginPage((Context) AppState.getInstance().context);
								}
								jump = true;
							}
							break;
						case 21001:
						case 22002:
							if(AppUtil.getBrokerId() == 8634){
								TradeHelper.startTrade(activity, 3);
								jump = true;
							}
							break;
						case 22003: {
							Bundle bundle = new Bundle();
							bundle.putString("url", fn.getLinkurl());
							StockNavigator.openFunction(activity, bundle, 5011);
							jump = true;
							break;
						}
						case 22004: {
							Bundle bundle = new Bundle();
							bundle.putString("url", fn.getLinkurl());
							StockNavigator.openFunction(activity, bundle, 5004);
							jump = true;
							break;
						}
					}
					if(!jump) {
						StockNavigator.openFunction(getActivity(), null, NumberUtils.parseInt(functionItems.get(index).getFunid()));
					}
				}

			}
		}
	};


	/**
	 * Runs in a fixed order. First it renders the function config from assets or cache, then
	 * refreshes ads from data already in HomeDataManager, then sends the bulletin, function and
	 * news requests, and finally sends up to three version checks. Their tags 0, 1 and 2 tell
	 * handleResponse which stored JSON to compare.
	 */
	private void loadData() {
		// 今天日期
		todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
		dataPending = true;

		// For these broker ids the function config always comes from the bundled asset and is
		// applied as default data. Other brokers replay the cached config with isdefault false.
		// Parsing can itself send the news or financial requests.
		if (AppUtil.getBrokerId() == 8671 || AppUtil.getBrokerId() == 8602
				|| AppUtil.getBrokerId() == 8636 || AppUtil.getBrokerId() == 8605
				|| AppUtil.getBrokerId() == 8618 || AppUtil.getBrokerId() == 8663
				|| AppUtil.getBrokerId() == 7010 || AppUtil.getBrokerId() == 8611){
			String functionJson = AssetReader.read("home_function_default.txt");
			try {
				JSONObject object = new JSONObject(functionJson);
				parseHomeConfig(object,true);
			} catch (Exception e) {
				Functions.logError();
			}
		}else {
			// 缓存数据
			LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) FileCache.readCache(getActivity(), "/defaultFunctionDate.txt");
			// The cache holds only what handleResponse last wrote, and that method clears the map
			// first, so usually one version is replayed. A parse failure is logged and the loop
			// moves on.
			if (map != null) {// 有缓存数据
				cachedFunctionData.clear();
				cachedFunctionData.putAll(map);
				Set<String> keys = cachedFunctionData.keySet();
				for (String key : keys) {
					try {
						String value = cachedFunctionData.get(key);
						JSONObject object = new JSONObject(value);
						parseHomeConfig(object,false);
					} catch (Exception e) {
						Functions.logError();
					}
				}
			}
		}

		// Uses whatever HomeDataManager already holds, so the banner can appear before the network
		// replies.
		refreshAds();

		// These brokers get no bulletin, function or news requests. The list matches the asset
		// list above except 8671, which still requests from the network.
		if(AppUtil.getBrokerId() != 8602 && AppUtil.getBrokerId() != 8636
				&& AppUtil.getBrokerId() != 8605 && AppUtil.getBrokerId() != 8618
				&& AppUtil.getBrokerId() != 8663 && AppUtil.getBrokerId() != 7010
				&& AppUtil.getBrokerId() != 8611 ){

			requestOptionalData();// 公告
			requestHomeData();// 功能
			requestHomeInfo();// 广告

		}

		// The stored JSON is seeded from the asset when empty, so the version check in
		// handleResponse has a header "vs" to compare. Tag 1 maps to the "JJKH_JSON" key.
		if (AppUtil.getBrokerId() == 8635) {

			SharedPrefs sp = SharedPrefs.getInstance(getActivity());
			String json = sp.getString("JJKH_JSON");
			if (TextUtils.isEmpty(json)) {
				try {
					InputStream is = getActivity().getAssets().open("8635_JJKH.txt");
					json = Functions.readStream(is);
					sp.putString("JJKH_JSON", json);
				} catch (IOException e) {
					Functions.logError();
				}
			}
			versionRequest = new SimpleRequest();
			String url = "http://config.example:8411/api/getLastVersionByName/" + AppUtil.getBrokerId() + "_JJKH.json";
			versionRequest.payload = url;

			versionRequest.tag = 1;
			versionRequests.add(versionRequest);
			registRequestListener(versionRequest);
			sendRequest(versionRequest);
		}

		// Tag 2 maps to "TIP_JSON". Only when both the test environment and the test build are
		// active are the test asset and the "_test.json" name used.
		if (AppUtil.getBrokerId() == 8647
				|| AppUtil.getBrokerId() == 8646
				|| AppUtil.getBrokerId() == 8660
				|| AppUtil.getBrokerId() == 8631
				|| AppUtil.getBrokerId() == 8675
				|| AppUtil.getBrokerId() == 8654
				|| AppUtil.getBrokerId() == 8634
				|| AppUtil.getBrokerId() == 8663
				|| AppUtil.getBrokerId() == 8661
				|| AppUtil.isTestEnv()) {

			SharedPrefs sp = SharedPrefs.getInstance(getActivity());
			String json = sp.getString("TIP_JSON");
			if (TextUtils.isEmpty(json)) {
				try {
					if (AppUtil.isTestEnv() && AppUtil.isTestBuild()) {
						InputStream is = getActivity().getAssets().open("TIP_JSON_TEST.txt");
						json = Functions.readStream(is);

					} else {
						InputStream is = getActivity().getAssets().open("TIP_JSON.txt");
						json = Functions.readStream(is);
					}
					sp.putString("TIP_JSON", json);
					// Also loads dispatch addresses from the seeded JSON; saveDispatchAddresses
					// does nothing outside the test environment.
					saveDispatchAddresses(json);
				} catch (IOException e) {
					Functions.logError();
				}
			}

			versionRequest = new SimpleRequest();
			// url
			String url = "http://config.example:8411/api/getLastVersionByName/" + AppUtil.getBrokerId() + ".json";
			if (AppUtil.isTestBuild() && AppUtil.isTestEnv () ){
				url = "http://config.example:8411/api/getLastVersionByName/" + AppUtil.getBrokerId() + "_test.json";
			}
			versionRequest.payload = url;
			versionRequest.tag = 2;
			versionRequests.add(versionRequest);
			registRequestListener(versionRequest);
			sendRequest(versionRequest);

		}

		// Tag 0 maps to "RISK_TIP". Broker 8621 uses its own asset name and version URL. If
		// reading the asset fails, json keeps the empty value it had, and that value is still
		// stored.
		if (AppUtil.isRiskTipEnabled()) {
			SharedPrefs sp = SharedPrefs.getInstance(getActivity());
			String json = sp.getString("RISK_TIP");
			if (TextUtils.isEmpty(json)) {
				try {
					InputStream is;
					if (AppUtil.getBrokerId() == 8621){
						is = getActivity().getAssets().open(AppUtil.getBrokerId() + "huarong.txt");
					} else {
						is = getActivity().getAssets().open(AppUtil.getBrokerId() +"_HGTKT.txt");
					}
					json = Functions.readStream(is);
				} catch (Exception e) {
					Functions.logError();
				}
				sp.putString("RISK_TIP", json);
			}
			versionRequest = new SimpleRequest();
			// url
			String url = "http://config.example:8411/api/getLastVersionByName/" + AppUtil.getBrokerId() + "_HGTKT.json";
			if (AppUtil.getBrokerId() == 8621){
				url = "http://config.example:8411/api/getLastVersion/8621";
			}
			versionRequest.payload = url;
			versionRequest.tag = 0;
			versionRequests.add(versionRequest);
			registRequestListener(versionRequest);
			sendRequest(versionRequest);

		}
	}

	/**
	 * The reply is handled in handleResponse as function configuration.
	 */
	private void requestHomeData() {
		String url = AppUtil.getHomeUrl();
		homeRequest = new SimpleRequest();
		homeRequest.payload = url;
		registRequestListener(homeRequest);
		sendRequest(homeRequest);
	}

	/**
	 * Sent only when the bulletin URL is non-empty; otherwise optionalRequest keeps its previous
	 * value.
	 */
	private void requestOptionalData() {
		// 公告连接
		if (AppUtil.getOptionalUrl() != null && AppUtil.getOptionalUrl().length() > 0) {
			String url = AppUtil.getOptionalUrl();
			optionalRequest = new SimpleRequest();
			optionalRequest.payload = url;
			registRequestListener(optionalRequest);
			sendRequest(optionalRequest);
		}
	}

	/**
	 * Expects a JSON array whose first object has data.IPaddress entries with flag_id and info.
	 * For "ip" and "ipName", info is split on "&" (for example "a&b" becomes ["a","b"]) and saved
	 * as addresses or names. Settings are committed once, and hosts are notified only when the
	 * array has entries. Runs only in the test environment.
	 */
	private static void saveDispatchAddresses(String allVersionJson) {
		if (AppUtil.isTestEnv()) {
			try {
				//解析Json文件，获取IP和IPName
				JSONArray newJsonData = new JSONArray(allVersionJson);
				JSONObject tipJsonObject = newJsonData.getJSONObject(0);
				JSONObject tipData = tipJsonObject.getJSONObject("data");
				JSONArray ipArray = tipData.getJSONArray("IPaddress");
				SettingsStore settings = SettingsStore.getInstance();
				for (int i = 0; i < ipArray.length(); i++) {
					JSONObject jsonObject = ipArray.getJSONObject(i);
					String flag_id = jsonObject.getString("flag_id");
					String info = jsonObject.getString("info");
					if (flag_id.equals("ip")) {
						String[] ipAddresses = info.split("&");
						settings.putStrings("dispach_address_from_json", ipAddresses);
					} else if (flag_id.equals("ipName")) {
						String[] ipAddresses = info.split("&");
						settings.putStrings("dispach_name_from_json", ipAddresses);
					}
				}
				settings.commit();
				if (ipArray.length() > 0) {
					AppUtil.notifyHostsUpdated();
				}
			} catch (JSONException e) {
				Functions.logError();
			}
		}
	}


	/**
	 *刷新功能按钮
	 */
	private void reloadFunctionList() {
		functionItems.clear();
		if (SharedPrefs.getInstance(getActivity()).getBoolean("USER_EDIT_DATA")) {
			functionItems = (ArrayList<FunctionItemInfo>) SharedPrefs.getInstance(getActivity()).getList("USER_LATEST_DATA");
			if (functionItems != null && functionItems.size() > 0){
				for (int i = 0; i < functionItems.size(); i++) {
					if (AppUtil.getBrokerId() == 8627 && "22007".equals(functionItems.get(i).getFunid())) {
						wisdomBaseUrl = functionItems.get(i).getLinkurl();
						wisdomBaseUrl2 = functionItems.get(i).getSgamer();
					}
				}
			}

		} else {
			functionItems = (ArrayList<FunctionItemInfo>) SharedPrefs.getInstance(getActivity()).getList("USER_SELF_DATE");
			if (functionItems != null && functionItems.size() > 1) {
				// With an empty server map the saved list is used unchanged and nothing is saved.
				if (Dazhihui.Holder.getInstance().functionItems.size() > 0) {
					Set<String> set = Dazhihui.Holder.getInstance().functionItems.keySet();
					Iterator<String> it = set.iterator();
					// Each server item replaces the saved item with the same funid, keeping its
					// place, or is appended if missing. Server items are marked non-removable.
					while (it.hasNext()) {// 从内存中取到的值,有可能会在本地被覆盖了的
						String st = it.next();
						FunctionItemInfo fi = Dazhihui.Holder.getInstance().functionItems.get(st);
						fi.setRemovable(false);
						boolean exist = false;
						for (int i = 0; i < functionItems.size(); i++) {
							if (functionItems.get(i).getFunid().equals(fi.getFunid())) {
								functionItems.set(i, fi);//不会重复增加
								exist = true;
								break;
							}
						}
						if (!exist) {
							// 之前没有这个功能,需要添加
							functionItems.add(fi);
						}
					}
					// 用以处理哪些功能可以被删除,哪些功能被系统锁定
					for (int i = 0; i < functionItems.size(); i++) {
						// The key is funid followed by funname, the shape applyFunctionList uses
						// to fill the map. Items the server supplies are locked; items only the
						// user added stay removable.
						String funid = functionItems.get(i).getFunid() + functionItems.get(i).getFunname();
						if (Dazhihui.Holder.getInstance().functionItems.containsKey(funid)) {
							functionItems.get(i).setRemovable(false);
						} else {
							functionItems.get(i).setRemovable(true);
						}
						if (AppUtil.getBrokerId() == 8627 && "22007".equals(functionItems.get(i).getFunid())) {
							wisdomBaseUrl = functionItems.get(i).getLinkurl();
							wisdomBaseUrl2 = functionItems.get(i).getSgamer();
						}
					}
					// 将最新的内容存储下来
					SharedPrefs.getInstance(getActivity()).put("USER_SELF_DATE", functionItems);
				}
			} else {
				// At most one saved item counts as a new user. The list becomes the server items
				// in map order, all locked, and is saved.
				if (Dazhihui.Holder.getInstance().functionItems.size() > 0) {
					Set<String> set = Dazhihui.Holder.getInstance().functionItems.keySet();
					Iterator<String> it = set.iterator();
					// 以下是新用户
					while (it.hasNext()) {
						String st = it.next();
						FunctionItemInfo fi = Dazhihui.Holder.getInstance().functionItems.get(st);
						fi.setRemovable(false);
						functionItems.add(fi);
					}
					// 将接口数据存储下来
					SharedPrefs.getInstance(getActivity()).put("USER_SELF_DATE", functionItems);
				}
			}
		}
	}


	/**
	 * 显示首页功能按钮
	 */
	private void applyFunctionList(List<FunctionItemInfo> list,boolean isDefauflt) {
		Dazhihui.Holder.getInstance().functionItems.clear();
		for (FunctionItemInfo fi : list) {
			Dazhihui.Holder.getInstance().functionItems.put(fi.getFunid().trim()+ fi.getFunname().trim(), fi);
		}

		// A non-default list that arrives while the user has edit data becomes the snapshot that
		// later default lists are compared against.
		if (SharedPrefs.getInstance(getActivity()).getBoolean("USER_EDIT_DATA") && !isDefauflt) {
			editedFunctions.clear();
			editedFunctions.addAll(list);
		}

		if (isDefauflt &&  list.size() > 0) {
			List<FunctionItemInfo> addList = new ArrayList<FunctionItemInfo>();
			addList.addAll(list);
			// 有编辑数据
			if (SharedPrefs.getInstance(getActivity()).getBoolean("USER_EDIT_DATA")) {
				// Edit mode: items the user deleted are dropped, using FunctionItemInfo equality
				// via removeAll. Items whose funid is new since the last edit are appended to
				// USER_LATEST_DATA. Example: server [A,B,C], saved edit [B,A], nothing deleted:
				// the new item is C, so the result is [B,A,C].
				List<FunctionItemInfo> delList = SharedPrefs
						.getInstance(getActivity()).getList("USER_SELF_DEL_DATE");// 已被删除去的
				if (delList.size() > 0) {
					addList.removeAll(delList);
				}
				List<FunctionItemInfo> editList = SharedPrefs.getInstance(getActivity()).getList("USER_LATEST_DATA");
				// 本次与上次编辑的数据对比
				List<FunctionItemInfo> diffAddList =  subtractFunctions(addList, editList);
				List<FunctionItemInfo> userLatestList = new ArrayList<FunctionItemInfo>();
				userLatestList.addAll(editList);
				if (diffAddList.size() > 0) {
					userLatestList.addAll(diffAddList);
				}
				// 缓存数据和后台数据进行对比
				if (editedFunctions != null && editedFunctions.size() > 0) {
					// Functions in the edited snapshot whose funid is missing from the new default
					// list are removed from the saved edit list.
					List<FunctionItemInfo> delFuncitons =  findMissingFunctions(list, editedFunctions);
					if(delFuncitons.size() > 0){
						userLatestList.removeAll(delFuncitons);
					}
				}
				SharedPrefs.getInstance(getActivity()).put(
						"USER_LATEST_DATA", userLatestList);

			} else {// 无编辑数据

				// No edit mode: items the user added are appended, then duplicates by funid are
				// removed, keeping the first. Example: [A,B,A'] with A' sharing A's funid; i=0,
				// j=2 matches and removes it, leaving [A,B].
				List<FunctionItemInfo> noeditList = SharedPrefs.getInstance(getActivity()).getList("USER_SELF_ADD_DATE");// 自主添加的数据
				if (noeditList.size() > 0) {
					addList.addAll(noeditList);
				}
				for (int i = 0; i < addList.size() - 1; i++) {
					for (int j = addList.size() - 1; j > i; j--) {
						if (addList.get(j).getFunid()
								.equals(addList.get(i).getFunid())) {
							addList.remove(j);
						}
					}
				}
				SharedPrefs.getInstance(getActivity()).put("USER_SELF_DATE",addList);
			}
		}
		reloadFunctionList();

		functionGrid.setList(functionItems);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The marquee flips only while the fragment is visible and has more than one notice; a
		// single notice stays still.
		int size = bulletinMarquee.getNotices().size();
		if (size > 0) {
			if (hidden || size <= 1) {
				bulletinMarquee.stopFlipping();
			} else {
				bulletinMarquee.startFlipping();
			}
		}
		if (hidden) {
			DzhApplication.markActivity();
			DzhApplication.syncState();
		} else {
			DzhApplication.markActivity();
			DzhApplication.syncState();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDetach() {
		// Unhooks this fragment so the refresh layout no longer calls onLoad after detach.
		if (refreshLayout != null) {
			refreshLayout.setOnLoadListener(null);
		}

		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ad auto-scroll runs only between resume and pause; beforeHidden also stops it.
		startAdAutoScroll();
		if (!isHidden()) {
			DzhApplication.markActivity();
			DzhApplication.syncState();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAdAutoScroll();
		if (!isHidden()) {
			DzhApplication.markActivity();
			DzhApplication.syncState();
		}
	}

	@Override
	public void beforeHidden() {
		super.beforeHidden();
		stopAdAutoScroll();
	}

	/**
	 * Restarts ad scrolling. While data is pending, it reloads when any news section is null or
	 * empty; an empty newsVos list does not trigger a reload. Once the activity is created, the
	 * grid is rebuilt from the saved lists.
	 */
	@Override
	public void show() {
		super.show();
		startAdAutoScroll();
		if (dataPending && newsVos != null) {
			boolean needReload = false;
			for (int i = 0; i < newsVos.size(); i++) {
				if (newsVos.get(i) == null) {
					needReload = true;
					break;
				}

				if (newsVos.get(i).getDataList().size() <= 0) {
					needReload = true;
					break;
				}
			}

			if (needReload) {
				loadData();
			}
		}

		if (activityCreated) {
			reloadFunctionList();
			functionGrid.setList(functionItems);
		}
	}

	/**
	 * The loop runs its body once. It looks up the news entry with id "201". Only items with a
	 * non-empty image URL become ads, and the banner is shown only if there is at least one. When
	 * none qualify, adItems keeps its old content but the banner is hidden.
	 */
	private void refreshAds() {
		while (true) {
			String id = "201";
			JpNewsVo newsVo = HomeDataManager.getInstance().newsById.get(id);
			if (newsVo != null) {
				AdAdapter adapter = adAdapter;
				List<NewsVo> list = newsVo.getDataList();

				List<AdItem> items = new ArrayList<AdItem>();
				for (NewsVo vo : list) {
					if (!TextUtils.isEmpty(vo.getImgUrl())) {
						AdItem item = new AdItem(vo.getImgUrl(), vo.getTitle(), vo.getUrl(), vo.getOrigins());
						items.add(item);
					}
				}

				if (items.size() > 0) {
					adLayout.setVisibility(View.VISIBLE) ;
					adItems = items;
				} else {
					adLayout.setVisibility(View.GONE) ;
				}

				adapter.notifyDataSetChanged();
				adIndicator.requestLayout();
				startAdAutoScroll();
				break;
			} else {
				// With no entry yet, these brokers ask HomeDataManager for news. Other brokers
				// wait for requestHomeInfo's callback to call this method again.
				if (AppUtil.getBrokerId() == 8602 || AppUtil.getBrokerId() == 8636
						|| AppUtil.getBrokerId() == 8605 || AppUtil.getBrokerId() == 8618
						|| AppUtil.getBrokerId() == 8663 || AppUtil.getBrokerId() == 7010
						|| AppUtil.getBrokerId() == 8611) {
					HomeDataManager.getInstance().requestNews(getActivity());
					break; // the news comes later: asking again at once would never end
				}else{
					break;
				}
			}
		}
	}

	@Override
	public void refresh() {
		show();
	}

	/**
	 * A reply sets the refresh layout to state 1 before parsing, so a parse failure still ends the
	 * refresh. Branches are checked in order. The list branches remove the request as they match
	 * it, so each version or download reply is handled only once.
	 */
	@Override
	public void handleResponse(Request request, Response response) {
		if (refreshLayout != null) {
			refreshLayout.setState(1);
		}

		if (request == homeRequest) {
			ByteResponse hisResponse = (ByteResponse) response;
			if (hisResponse != null) {
				try {
					byte[] buffer = hisResponse.data;
					String str = new String(buffer, "UTF-8");

					Functions.logError();
					// Text before the first "[" is cut off. If there is no "[", substring(-1)
					// throws and the reply is only logged.
					str = str.substring(str.indexOf("["));
					JSONArray newsJson = new JSONArray(str);
					JSONObject indexObject = newsJson.getJSONObject(0); // 得到该json数组的第一个json对象。
					JSONObject data = indexObject.getJSONObject("data");
					JSONObject header = indexObject.getJSONObject("header");
					String vs = header.getString("vs");
					// 解析首页
					parseHomeConfig(data,true);
					cachedFunctionData.clear();
					cachedFunctionData.put(vs, data.toString());
					FileCache.writeCache(getActivity(), "/defaultFunctionDate.txt", (LinkedHashMap<String, String>) cachedFunctionData);
				} catch (Exception e) {
					Functions.logError();
				}
			}

		} else if (request == optionalRequest) {
			ByteResponse hisResponse = (ByteResponse) response;
			if (hisResponse != null) {
				try {
					byte[] buffer = hisResponse.data;
					String str = new String(buffer, "UTF-8");
					str = str.substring(str.indexOf("["));
					JSONArray newsJson = new JSONArray(str);
					JSONObject indexObject = newsJson.getJSONObject(0);
					parseBulletins(indexObject);
				} catch (Exception e) {
					Functions.logError();
				}
			}

		} else if (request == adRequest) {
			ByteResponse hisResponse = (ByteResponse) response;
			if (hisResponse != null) {
				try {
					byte[] buffer = hisResponse.data;
					String str = new String(buffer, "UTF-8");

					str = str.substring(str.indexOf("["));

					JSONArray newsJson = new JSONArray(str);
					JSONObject indexObject = newsJson.getJSONObject(0); // 得到该json数组的第一个json对象。
					JSONObject data = indexObject.getJSONObject("data");
					JSONObject header = indexObject.getJSONObject("header");
					String vs = header.getString("vs");

					// Renders the native news sections, then caches the trimmed reply under
					// today's date in /homeAdvertisingAddress.txt.
					showNewsSections(data);
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put(todayDate, str);
					FileCache.writeCache(getActivity(), "/homeAdvertisingAddress.txt", map);
				} catch (Exception e) {
					Functions.logError();
				}
			}

		}  else if (versionRequests.remove(request)) {
			// 版本更新请求--请求最新的json版本信息。
			ByteResponse hisResponse = (ByteResponse) response;
			if (hisResponse != null) {
				byte[] buffer = hisResponse.data;
				try {
					int type = (Integer) request.getTag();
					String str = new String(buffer, "UTF-8");
					// 获取本地存储的版本信息
					SharedPrefs sp = SharedPrefs.getInstance(getActivity());
					String json = "";
					if (type == 0) {
						json = sp.getString("RISK_TIP");
					} else if(type == 1) {
						json = sp.getString("JJKH_JSON");
					} else if (type == 2) {
						json = sp.getString("TIP_JSON");
					}

					// If the stored value is empty or not a JSON array, this throws. The check is
					// then only logged and no download starts.
					JSONArray oldJsonData = new JSONArray(json);
					JSONObject oldJsonObject = oldJsonData.getJSONObject(0);
					JSONObject oldJsonHeader = oldJsonObject.getJSONObject("header");
					String oriVer = oldJsonHeader.getString("vs");

					JSONObject newJsonData = new JSONObject(str);
					JSONObject newtipJsonObject = newJsonData.getJSONObject("data");
					JSONObject newsData = null;
					if (type == 0) {
						if (AppUtil.getBrokerId() == 8621){
							newsData = newtipJsonObject.getJSONObject("8621huarong.json");
						} else {
							newsData = newtipJsonObject.getJSONObject(AppUtil.getBrokerId() + "_HGTKT.json");
						}
					} else if (type == 1) {
						newsData = newtipJsonObject.getJSONObject(AppUtil.getBrokerId() + "_JJKH.json");
					} else if (type == 2) {
						if (AppUtil.isTestBuild() && AppUtil.isTestEnv()){
							newsData = newtipJsonObject.getJSONObject(AppUtil.getBrokerId() + "_test.json");
						} else {
							newsData = newtipJsonObject.getJSONObject(AppUtil.getBrokerId() + ".json");
						}
					}

					String newVer = newsData.getString("vs");
					String url = newsData.getString("downloadUrl");

					if (!newVer.equals(oriVer)) {
						// 查到最新版本更新请求。
						downloadRequest = new SimpleRequest();
						downloadRequest.payload = url;
						downloadRequest.tag = type; //记录下请求类型
						downloadRequests.add(downloadRequest);
						registRequestListener(downloadRequest);
						sendRequest(downloadRequest);
					}
				} catch (Exception e) {
					Functions.logError();
				}

			}

		} else if (downloadRequests.remove(request)) {
			//下载最新版本 的json
			ByteResponse hisResponse = (ByteResponse) response;
			if (hisResponse != null) {
				byte[] buffer = hisResponse.data;
				try {
					String newjsonDate = new String(buffer, "UTF-8");
					//请求类型
					int type = (Integer) request.getTag();

					//保存成相应的json值
					if (type == 0) {
						SharedPrefs.getInstance(getActivity()).putString("RISK_TIP", newjsonDate);
					} else if (type == 1){
						SharedPrefs.getInstance(getActivity()).putString("JJKH_JSON", newjsonDate);
					}else if (type == 2) {
						saveDispatchAddresses(newjsonDate);
						SharedPrefs.getInstance(getActivity()).putString("TIP_JSON", newjsonDate);
					}
				} catch (Exception e) {
					Functions.logError();
				}
			}

		}else if (financialRequest == request) {
			// 理财产品
			ByteResponse response1 = (ByteResponse) response;
			if (response1 != null) {
				byte[] buffer = response1.data;
				try {
					String json = new String(buffer, "UTF-8");
					showFinancialProducts(json);
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put(todayDate, json);
					FileCache.writeCache(getActivity(),"/homeFinancialProducts.txt", map);
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
	}

	@Override
	public void netException(Request request, Exception ex) {
		// Network failure ends the refresh with state 2. The toast shows only when the fragment is
		// visible and the debug flag is on.
		if (refreshLayout != null) {
			refreshLayout.setState(2);
		}

		if (isVisible() && Dazhihui.Holder.getInstance().isDebug) {
			showShortToast(R.string.request_data_exception);
		}
	}

	@Override
	public void handleTimeout(Request request) {
		// A timeout is handled like a network failure: state 2, and a toast only when visible in
		// debug mode.
		if (refreshLayout != null) {
			refreshLayout.setState(2);
		}

		if (isVisible() && Dazhihui.Holder.getInstance().isDebug) {
			showShortToast(R.string.request_data_timeout);
		}
	}

	/**
	 * 公告
	 */
	private void parseBulletins(JSONObject data) {
		try {
			String data2 = data.getJSONArray("data").toString();
			com.google.gson.Gson parser = new com.google.gson.Gson();
			Type type = new com.google.gson.reflect.TypeToken<List<BulletinEntity>>() {
			}.getType();
			bulletins = (List<BulletinEntity>) parser.fromJson(data2, type);

			if (bulletins == null || bulletins.size() == 0) {
				return;
			}

			todayBulletins = new ArrayList<BulletinEntity>();
			if (bulletins != null && bulletins.size() > 0) {
				String todayTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				for (BulletinEntity entity : bulletins) {
					String time = entity.getOtime();
					if (todayTime.equals(time)) {
						todayBulletins.add(entity);
					}
				}
			}

			// Titles are built from todayBulletins in the same order, so a marquee index maps
			// straight to a bulletin.
			List<String> nexturls = new ArrayList<String>();
			if (todayBulletins != null && todayBulletins.size() != 0) {
				for (BulletinEntity entity : todayBulletins) {
					nexturls.add(entity.getTitle());
				}
			} else {
				todayBulletins.add(bulletins.get(0));
				nexturls.add(bulletins.get(0).getTitle());
			}
			bulletinLayout.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
			VerticalMarqueeView verticalMarquee = bulletinMarquee;
			verticalMarquee.setNotices(nexturls);
			verticalMarquee.prepare();
			bulletinMarquee.refreshFlip();
			// A click opens the bulletin's URL in BrowserActivity; bulletins without a URL do
			// nothing.
			bulletinMarquee.setOnItemClick(new VerticalMarqueeView.OnItemClickListener() {

				@Override
				public void onItemClick(int index) {
					if (!TextUtils.isEmpty(todayBulletins.get(index).getUrl())) {
						Intent intent = new Intent(getActivity(), BrowserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("nexturl", todayBulletins.get(index).getUrl());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
		} catch (Exception e) {
			Functions.logError();
		}

	}

	/**
	 * 功能按钮
	 */
	private void parseHomeConfig(JSONObject data,boolean isdefault) throws JSONException {
		JSONArray columnMap = data.getJSONArray("columnMap");
		List<FunctionItemInfo> fiList = new ArrayList<FunctionItemInfo>();
		String financialUrl = "";
		for (int i = 0; i < columnMap.length(); i++) {
			JSONObject columnObject = columnMap.getJSONObject(i);
			String funid = columnObject.getString("funid");
			String funname = columnObject.getString("funname");
			FunctionItemInfo funci = new FunctionItemInfo();
			funci.setCompversion(columnObject.getString("compversion"));
			funci.setSgamer(columnObject.getString("sgamer"));
			funci.setFunname(funname);
			funci.setLinkurl(columnObject.getString("linkurl"));
			funci.setImgurl(columnObject.getString("imgurl"));
			funci.setLinktype(columnObject.getString("linktype"));
			funci.setFunid(funid);
			if (Functions.isFunctionSupported(funid)) {//判断能不能过滤掉
				fiList.add(funci);
			}

			// In the special build the last 22005 entry sets the financial URL. Otherwise it stays
			// empty.
			financialUrl = (isSpecialBuild && "22005".equals(funci.getFunid())) ? funci.getLinkurl() : financialUrl;

			if (AppUtil.getBrokerId() == 8627 && "22007".equals(funci.getFunid())) {
				wisdomBaseUrl = funci.getLinkurl();
				wisdomBaseUrl2 = funci.getSgamer();
			}
		}

		applyFunctionList(fiList,isdefault);
		// 资讯
		JSONObject newsMap = data.getJSONObject("newsMap");
		newsType = newsMap.getInt("type");
		String title = newsMap.getString("name");
		newsUrl = newsMap.getString("url");
		// Type 1 sends the request whose reply showNewsSections renders.
		if (newsType == 1) {
			String url = newsUrl;
			adRequest = new SimpleRequest();
			adRequest.payload = url;
			registRequestListener(adRequest);
			sendRequest(adRequest);
		} else if (newsType == 2 && !newsUrl.endsWith(".jason")) {
			// The container is cleared each time. The web view is created once and added back
			// after the financial block.
			newsContainer.removeAllViews();
			//显示理财产品
			if (isSpecialBuild) {
				View financialView = inflater.inflate(R.layout.home_financial_product_guoyuan, null);
				financialContainer = (LinearLayout) financialView.findViewById(R.id.llContent);
				newsContainer.addView(financialView, -1, -2);

				// Cached products are drawn first, then a fresh request replaces them when its
				// reply arrives.
				LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) FileCache.readCache(getActivity(), "/homeFinancialProducts.txt");
				if (map != null) {
					Set<String> keys = map.keySet();
					for (String key : keys) {
						try {
							String value = map.get(key);
							showFinancialProducts(value);
						} catch (Exception e) {
							Functions.logError();
						}
					}
				}
				financialRequest = new SimpleRequest();
				financialRequest.payload = financialUrl;
				registRequestListener(financialRequest);
				sendRequest(financialRequest);
			}
			//加载显示资讯webview
			if(webView == null) {
				webView = new MyWebVeiw(getActivity());
				webView.setWebViewLoadListener(new MyWebVeiw.WebViewLoadListener() {

					@Override
					public void onPageFinished(WebView view) {
						if (refreshLayout != null) {
							refreshLayout.setState(1);
						}
					}

					@Override
					public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
						if (refreshLayout != null) {
							refreshLayout.setState(2);
						}
					}

					@Override
					public void onPageBlank(WebView view) {
						// A blank page is replaced by an empty HTML document.
						view.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);
					}

					@Override
					public boolean shouldOverrideUrlLoading(String url) {
						// Every navigation inside the embedded page opens BrowserActivity instead,
						// with a null URL passed as "". Returning true keeps the web view on its
						// page.
						if (url == null) {
							url = "";
						}
						String nexturl = url;
						Intent intent = new Intent(getActivity(), BrowserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("nexturl", nexturl);
						intent.putExtras(bundle);
						startActivity(intent);
						return true;
					}
				});
			}
			newsContainer.addView(webView, -1, -2);
			webView.setBackgroundColor(0);
			this.webView.setLayerType(View.LAYER_TYPE_NONE, null);
			// The theme parameter is removed before it is appended, so repeat calls leave one
			// copy: "u" becomes "u?themeStyleVs=1" both times. The special build always adds it;
			// otherwise the black theme drops it and any other theme adds it.
			if (isSpecialBuild) {
				newsUrl = newsUrl.replace("?themeStyleVs=1", "");
				newsUrl = newsUrl + "?themeStyleVs=1";
			} else {
				if(mLookFace == LookFace.BLACK) {
					newsUrl = newsUrl.replace("?themeStyleVs=1", "");
				}else {
					newsUrl = newsUrl.replace("?themeStyleVs=1", "");
					newsUrl = newsUrl + "?themeStyleVs=1";
				}
			}
			webView.loadUrl(newsUrl);
		}
		dataPending = false;
	}

	/**
	 * 解析显示理财产品
	 */
	private void showFinancialProducts(String json) {
		try {
			com.google.gson.Gson parser = new com.google.gson.Gson();
			FinancialProducts fp = parser.fromJson(json,
					FinancialProducts.class);
			if (financialContainer != null) {
				financialContainer.removeAllViews();
			}
			if (fp.getResults() != null) {
				for (int j = 0; j < fp.getResults().size(); j++) {
					if(j == 2) break;
					 final FinancialProducts.ProductItem item = fp.getResults().get(j);
					// A divider follows each odd-numbered card that is not the last. With two
					// products there is one divider between them; with one product there is none.
					boolean isOdd = (j + 1) % 2 == 1; // 是否奇数
					boolean isLast = (j + 1) == fp.getResults().size(); // 是否最后一个
					if (financialContainer != null) {
						boolean isTime = item.getProduct_sub_type().equals("0");
						boolean isLicai = item.getFund_type().equals("0");

						View itemView = inflater.inflate(R.layout.home_financial_product_item_guoyuan, null);
						TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
						tvTitle.setText(item.getProduct_name());

						TextView tvSubTitle = (TextView) itemView.findViewById(R.id.tvDealLine);
						TextView tvLabel = (TextView) itemView.findViewById(R.id.tv_syl_name);

						TextView tvRate = (TextView) itemView.findViewById(R.id.tvRate);
						String subTitle;
						String label;
						String rate ;
						if (isTime && !isLicai) {
							subTitle = item.getTags();
							label = "单位净值";
							rate = item.getCurrent_price();
							tvRate.setText(rate);
						} else if (isTime) {
							subTitle = item.getTags();
							label = "七日年化收益率";
							rate = ColorUtils.formatDecimal(NumberUtils.parseDouble(item.getAnnual_profit()),2) + "%";
							tvRate.setText(rate);
						} else {
							subTitle = "限期" + item.getInvestment_horizon() + "天";
							label = "预期年化收益率";
							// incomeunit is a fraction: 0.045 times 100 gives 4.5, which is
							// formatted to 2 decimals with "%" added.
							rate = ColorUtils.formatDecimal(NumberUtils.parseDouble(item.getIncomeunit())*100,2) + "%";
							tvRate.setText(rate);
						}
						tvSubTitle.setText(subTitle);
						if (subTitle.length() == 0) {
							tvSubTitle.setVisibility(View.INVISIBLE);
						}
						tvLabel.setText(label);

						TextView tvMinAmount = (TextView) itemView.findViewById(R.id.tvMinAmount);
						// The buy limit is parsed as a double and truncated, so "1000.9" shows as
						// 1000.
						long minBuy = (long) NumberUtils.parseDouble(item.getPer_buy_limit());
						tvMinAmount.setText(ColorUtils.formatMoney(minBuy) + "元");

						if (isTime) {
							itemView.findViewById(R.id.ll_qgsj).setVisibility(View.GONE);
							TextView tv_risk = (TextView) itemView.findViewById(R.id.tv_risk_level);
							tv_risk.setVisibility(View.VISIBLE);
							TextView tvRisk = (TextView) itemView.findViewById(R.id.tv_risk_level);
							String riskVaule;
							// Risk codes "0" to "4" map to labels from low to high. Any other
							// code, or null, shows an empty label.
							String riskLevel = item.getRisk_level();
							if(riskLevel != null){
								if(riskLevel.equals("0")){
									riskVaule = "低风险";
								}else if(riskLevel.equals("1")){
									riskVaule = "中低风险";
								}else if(riskLevel.equals("2")){
									riskVaule = "中风险";
								}else if(riskLevel.equals("3")){
									riskVaule = "中高风险";
								}else if(riskLevel.equals("4")){
									riskVaule = "高风险";
								}else {
									riskVaule = "";
								}
							}else {
								riskVaule = "";
							}

							tvRisk.setText(riskVaule);
						} else {
							itemView.findViewById(R.id.ll_qgsj).setVisibility(View.VISIBLE);
							TextView tv_risk = (TextView) itemView.findViewById(R.id.tv_risk_level);
							tv_risk.setVisibility(View.GONE);

							TextView tvTime = (TextView) itemView.findViewById(R.id.tvTime);
							tvTime.setText("抢购时间：" + NumberUtils2.formatTime(item.getSubscribe_start_time()));
						}


						itemView.findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Logged in: opens the product's H5 detail page through navigation
								// request 5001. Otherwise: parks the URL in TradeHelper.pendingUrl
								// and opens login with a goto flag.
								if (TradeHelper.isLoggedIn()) {
									String url = item.getH5_detail_url();
									Bundle bundle = new Bundle();
									bundle.putString("url", url);
									Intent intent = EventDispatcher.dispatch(new NavigationRequest(getActivity(), bundle, 0, 5001));
									startActivity(intent);
								} else {
									String url = item.getH5_detail_url();
									TradeHelper.pendingUrl = url;
									String gotoFlag = "bussiness_mall_for_guoyuan";
									Bundle bundle = new Bundle();
									bundle.putString("gotoFlag", gotoFlag);
									ServerManager.getInstance().bundle = bundle;
									TradeHelper.openLoginPage((Context) AppState.getInstance().context);
								}
							}
						});

						// Zero width with weight 1 makes the cards share the row equally.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.weight = 1.0f;
						params.setMargins(getResources()
								.getDimensionPixelOffset(R.dimen.dip10), 0, getResources()
								.getDimensionPixelOffset(R.dimen.dip10), 0);
						financialContainer.addView(itemView, params);

						if (isOdd && !isLast) {
							View divider = new View(getActivity());
							divider.setBackgroundColor(this.getResources().getColor(R.color.divider_black));
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
									2, ViewGroup.LayoutParams.MATCH_PARENT);
							params1.setMargins(0, this.getResources().getDimensionPixelOffset(R.dimen.dip10), 0, this.getResources().getDimensionPixelOffset(R.dimen.dip10));
							financialContainer.addView(divider, params1);
						}
					}
				}
			}
		} catch (Exception e) {
			Functions.logError();
		}
	}


	/**
	 * 解析显示资讯
	 */
	private void showNewsSections(JSONObject news_index) throws JSONException {
		newsVos.clear();
		JpNewsVo jh = new JpNewsVo();
		JSONObject jhData = news_index.getJSONObject("jh");
		jh.setCurrentUrl(jhData.getString("moreurl"));
		jh.decodeHome(jhData);
		newsVos.add(jh);

		JpNewsVo rdxw = new JpNewsVo();
		JSONObject rdxwData = news_index.getJSONObject("rdxw");
		rdxw.setCurrentUrl(rdxwData.getString("moreurl"));
		rdxw.decodeHome(rdxwData);
		newsVos.add(rdxw);

		newsAdapters = new NewsSectionAdapter[newsVos.size()];
		newsContainer.removeAllViews();

		for (int i = 0; i < newsAdapters.length; i++) {
			newsAdapters[i] = new NewsSectionAdapter();

			JpNewsVo newsVo = newsVos.get(i);
			List<NewsVo> data = newsVo.getDataList();
			String columnName = newsVo.getColumnName();

			NewsSectionAdapter adapter = newsAdapters[i];
			adapter.newsList = data;
			// Renaming affects only the adapter's title passed to detail pages. The section header
			// still uses the original column name.
			if (columnName != null && columnName.equalsIgnoreCase("当日股票推荐")) {
				columnName = "个股聚焦";
			} else if (columnName != null && columnName.equalsIgnoreCase("交易所报告")) {
				columnName = "行业研究";
			}
			adapter.columnTitle = columnName; // 新闻绑定的列名称
			adapter.notifyDataSetChanged(); // 刷新界面

			HomeNewsItemView newsView = new HomeNewsItemView(getActivity());

			newsView.setName(newsVos.get(i).getColumnName());
			newsView.setListAdapter(newsAdapters[i]);
			newsView.setMoreUrl(newsVos.get(i).getCurrentUrl());

			newsView.applyLookFace();
			newsContainer.addView(newsView);
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		switch ((Integer) v.getTag()) {
			case 0:
				((MainScreen) getActivity()).setCurrentPage(0);
				return true;

			case 2:
				if (AppUtil.getBrokerId() == 8646) {
					String url = getResources().getString(R.string.OnlineServiceUrl);
					String title = getResources().getString(R.string.DrawerSettingMenu_OnlineService);
					StockNavigator.openUrl(getActivity(), url, title);
				} else {
					SettingsStore settings = SettingsStore.getInstance();
					if (mLookFace == LookFace.BLACK) {
						Dazhihui.Holder.getInstance().theme = LookFace.WHITE;
						settings.putInt("dzh_look_face", 1);
						settings.commit();
						mLookFace = LookFace.WHITE;
					} else {
						Dazhihui.Holder.getInstance().theme = LookFace.BLACK;
						settings.putInt("dzh_look_face", 0);
						settings.commit();
						mLookFace = LookFace.BLACK;
					}
					setLookFace();
					changeLookFace(mLookFace);
					if (listener != null) {
						listener.onLookFaceChange();
					}

				}
				break;
			case 3:
				startActivity(new Intent(getActivity(),SearchStockScreen.class));
				Functions.recordEvent("",1178);
				return true;
		}
		return false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity receives theme-change notices only if it implements the listener.
		if (context instanceof SystemSetingScreen.OnLookFaceChangeListener) {
			listener = (SystemSetingScreen.OnLookFaceChangeListener) context;
		}
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
		// A background is chosen only when header_ChangeLook is true and this is not the special
		// build. The final style value comes from AppUtil.getTitleStyle().
		if (getResources().getBoolean(R.bool.header_ChangeLook) && !isSpecialBuild) {
			obj.style = 10340;
			if (AppUtil.getBrokerId() == 8646){
				obj.background=context.getResources().getDrawable(R.drawable.header_zxkf);
			} else {
				obj.background = context.getResources().getDrawable(R.drawable.header_skin_bg_black);
			}
		} else {
			obj.style = 8292;
		}
		obj.style = AppUtil.getTitleStyle();
		obj.rightIcon = context.getResources().getDrawable(R.drawable.icon_search);

		obj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public void onLoad() {

		// Offline pull-to-refresh ends at once with state 2. For the listed brokers it ends with
		// state 0 and no requests. Otherwise state 1 is set when the replies reach handleResponse.
		if (!NetworkManager.getInstance().online) {
			if (refreshLayout != null) {
				refreshLayout.setState(2);
			}

			return ;
		}

		if (AppUtil.getBrokerId() != 8602 && AppUtil.getBrokerId() != 8636
				&& AppUtil.getBrokerId() != 8605 && AppUtil.getBrokerId() != 8618
				&& AppUtil.getBrokerId() != 8663 && AppUtil.getBrokerId() != 7010
				&& AppUtil.getBrokerId() != 8611 ){
			// 请求滚动播放
			refreshAds();
			requestHomeInfo();
			// 公告功能接口请求
			requestHomeData();
			requestOptionalData();
		} else {
			if (refreshLayout != null) {
				refreshLayout.setState(0);
			}
		}

	}

	/**
	 * 资讯
	 */
	private void requestHomeInfo() {
		HomeDataManager domainMng = HomeDataManager.getInstance();
		RequestCallback callback = new RequestCallback(this) {

			@Override
			public void onRequestDone() {
				refreshAds();
			}
		};
		domainMng.newsRequest = new SimpleRequest();
		domainMng.newsRequest.payload = AppUtil.getNewsUrl();
		domainMng.newsRequest.setListener(domainMng);
		domainMng.newsRequest.reader = callback;
		NetworkManager.getInstance().sendRequest(domainMng.newsRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the request and pending data on the current manager and sets the static instance
		// to null.
		HomeDataManager domainMng = HomeDataManager.getInstance();
		HomeDataManager.instance = null;
		domainMng.newsRequest = null;
		domainMng.pendingResult = null;
		domainMng.pendingData = null;
	}

	/**
	 * Binds adItems from the enclosing fragment to banner pages. Images are local drawables or are
	 * loaded by URL, and the banner height is set from each image's aspect ratio.
	 */
	private final class AdAdapter extends BaseAdapter {
		private ImageLoader imageLoader = ImageLoader
				.getInstance(getContext().getApplicationContext());
		private LayoutInflater inflater = null;
		private Context context;

		public AdAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// adItems may be null, so the count guards for it; the flow then shows no pages.
			return adItems == null ? 0 : adItems.size();
		}

		@Override
		public Object getItem(int position) {
			return adItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AdHolder holder;

			if (convertView == null) {
				holder = new AdHolder();
				convertView = inflater.inflate(R.layout.dzh_home_adv_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_adv);
				convertView.setTag(holder);
			}else {
				holder = (AdHolder) convertView.getTag();
			}

			if (adItems != null && adItems.size() > 0) {
				// The URL is stored as the image tag so the async load below can check that the
				// recycled view still shows this item.
				holder.image.setTag(adItems.get(position).imageUrl);
				// A source of "-1" marks imageUrl as a drawable resource name. A lookup result of
				// 0 means no such drawable, and nothing is drawn.
				if ("-1".equals(adItems.get(position).source)) {
					int res = getResources().getIdentifier(adItems.get(position).imageUrl, "drawable", getActivity().getPackageName());
					if (res != 0) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
						if (bitmap != null) {
							//计算图片的高度
							int imageHeight = bitmap.getHeight();
							int imageWidth = bitmap.getWidth();
							// Height is scaled to the screen width, multiplying before dividing to
							// keep integer precision. A 720x300 image on a 1080-wide screen gives
							// 300*1080/720 = 450.
							int itemHeight = imageHeight * Dazhihui.Holder.getInstance().screenWidth / imageWidth;
							adFlow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight));
							holder.image.setImageBitmap(bitmap);
						}
					}
				}else {
					imageLoader.loadImage(adItems.get(position).imageUrl, new ImageLoader.ImageLoadCallback() {

						@Override
						public void loadOver(String uri, byte[] data) {
							Bitmap bitmap = null;
							if (data != null) {
								bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
							}

							if (bitmap != null) {
								int imageHeight = bitmap.getHeight();
								int imageWidth = bitmap.getWidth();
								int itemHeight = imageHeight * Dazhihui.Holder.getInstance().screenWidth / imageWidth;
								adFlow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight));
								// The banner height is applied for every load. The bitmap is set
								// only when the view's tag still matches the loaded URL.
								if (uri.equals(holder.image.getTag())) {
									holder.image.setImageBitmap(bitmap);
								}
							}
						}

					});
				}

			}

			return convertView;
		}

		final class AdHolder {
			ImageView image;
		}
	}

	/**
	 * Built in refreshAds from a NewsVo. Its source decides between a local drawable and a remote
	 * image, and between the detail screen and the URL opener.
	 */
	private final class AdItem {
		public String imageUrl;
		public String title;
		public String linkUrl;
		public String source ;

		public AdItem(String imageUrl, String title, String linkUrl,String source) {
			super();
			this.imageUrl = imageUrl;
			this.title = title;
			this.linkUrl = linkUrl;
			this.source = source ;
		}
	}

	/**
	 * Starts only after the adapter is set. The interval is 5000 for broker 8662 and 4000 for all
	 * others.
	 */
	private void startAdAutoScroll() {
		if (adFlow != null && adFlow.getAdapter() != null) {

			if(AppUtil.getBrokerId() == 8662){
				adFlow.startAutoFlow(5000);
			}else {
				adFlow.startAutoFlow(4000);
			}
		}
	}

	/**
	 * Stops by clearing the flow's autoFlowing flag and removing pending what-0 messages from its
	 * handler.
	 */
	private void stopAdAutoScroll() {
		if (adFlow != null) {
			adFlow.autoFlowing = false;
			if (adFlow.flowHandler != null) {
				adFlow.flowHandler.removeMessages(0);
			}
		}
	}

	/**
	 * Logged-in trading users get LX "3" and their account number. Others get LX "1" and the first
	 * mobile login entry, or "". Both values are encoded and appended after "&", so they follow
	 * any query the link already has. An empty link returns "".
	 */
	public static String appendTradeParams(String link) {
		String userId, ZBZ;
		if (TradeHelper.isLoggedIn()) {
			userId = "3";
			ZBZ = TradeHelper.getAccountNo();
		} else {
			userId = "1";
			ZBZ = (AppConfig.mobileLoginData != null && AppConfig.mobileLoginData.length > 0 && !TextUtils.isEmpty(AppConfig.mobileLoginData[0])) ? AppConfig.mobileLoginData[0] : "";
		}
		link = (TextUtils.isEmpty(link)) ? "" : link + "&LX=" + encodeParam(userId) + "&ZBZ=" + encodeParam(ZBZ);

		return link;
	}

	/**
	 * Base64-encodes the default-charset bytes without line breaks, then URL-encodes the result as
	 * GBK. "3" becomes "Mw==" and then "Mw%3D%3D". A null value gives "".
	 */
	private static String encodeParam(String value) {
		String s1 = "";
		if (value != null) {
			s1 = android.util.Base64.encodeToString(value.getBytes(), android.util.Base64.NO_WRAP);
			try {
				s1 = URLEncoder.encode(s1, "GBK");
			} catch (UnsupportedEncodingException e) {
				Functions.logError();
			}
		}
		return s1;
	}

	@Override
	public void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);

		// Does nothing until the fragment is added or when lookFace is null. The special build
		// forces white on the header, grid and news views, and reassigns the local lookFace so the
		// colour switch below uses WHITE.
		if (isAdded()) {
			if (lookFace == null) {
				return;
			}

			if (isSpecialBuild) {
				lookFace = LookFace.WHITE;
				header.lookFace = LookFace.WHITE;
				header.refreshLookFace();
				DragGridStyle style = functionGrid.gridStyle;
				style.lookFace = LookFace.WHITE;
				style.apply();
			} else {
				header.refreshLookFace();
				DragGridStyle style = functionGrid.gridStyle;
				// The grid is restyled only when its look differs from the theme stored in Holder.
				if (style.lookFace != Dazhihui.Holder.getInstance().theme) {
					style.lookFace = Dazhihui.Holder.getInstance().theme;
					style.apply();
				}
			}

			DzhRefreshLayout layout = refreshLayout;
			layout.refreshTipView.setTextColor(layout.context.getResources().getColor(R.color.white_gray));
			layout.loadTipView.setTextColor(layout.context.getResources().getColor(R.color.white_gray));
			if (newsAdapters != null && newsAdapters.length > 0) {
				for (int i = 0; i < newsAdapters.length; i++) {
					if (isSpecialBuild) {
						// Assumes the container's children are the news section views in adapter
						// order, as showNewsSections adds them.
						HomeNewsItemView itemView = (HomeNewsItemView) newsContainer.getChildAt(i);
						itemView.lookFace = LookFace.WHITE;
						itemView.refreshLookFace();
					} else {
						((HomeNewsItemView) newsContainer.getChildAt(i)).applyLookFace();
					}
				}
			}
			if (!isSpecialBuild) {
				// The web page reloads with the theme parameter added or removed, using the same
				// rule as parseHomeConfig.
				if (newsType == 2 && webView != null && !TextUtils.isEmpty(newsUrl)) {
					if (lookFace == LookFace.BLACK) {
						newsUrl = newsUrl.replace("?themeStyleVs=1", "");
					} else {
						newsUrl = newsUrl.replace("?themeStyleVs=1", "");
						newsUrl = newsUrl + "?themeStyleVs=1";
					}
					webView.loadUrl(newsUrl);
				}
			}

			bulletinMarquee.refreshFlip();
			switch (lookFace) {
				case BLACK:
					divider1.setBackgroundColor(0xFF18222D);
					divider2.setBackgroundColor(0xFF18222D);
					rootView.setBackgroundColor(getResources().getColor(R.color.indexColor));
					refreshLayout.setBackgroundColor(getResources().getColor(R.color.indexColor));
					moreBulletinText.setTextColor(0xFF939495);
					bulletinLayout.setBackgroundColor(0xFF262D38);
					bulletinIcon.setImageResource(R.drawable.bulletin_black);
					break;
				case WHITE:
					divider1.setBackgroundColor(0xFFE9E9E9);
					divider2.setBackgroundColor(0xFFE9E9E9);
					rootView.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
					refreshLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
					moreBulletinText.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
					bulletinLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
					bulletinIcon.setImageResource(R.drawable.bulletin);
					break;

			}

		}
	}

	/**
	 * Subtract functions list.
	 */
	private static List<FunctionItemInfo> subtractFunctions(List<FunctionItemInfo> list1,List<FunctionItemInfo> list2){

		List<FunctionItemInfo> result = new ArrayList<FunctionItemInfo>();

		for (int i = 0; i < list1.size(); i++) {
			if(!containsFunction(list2,list1.get(i))){
				result.add(list1.get(i));
			}
		}
		return result;
	}

	/**
	 * Find missing items from list2 in list1.
	 */
	private static List<FunctionItemInfo> findMissingFunctions(List<FunctionItemInfo> list1,List<FunctionItemInfo> list2){

		List<FunctionItemInfo> result = new ArrayList<FunctionItemInfo>();

		for (int i = 0; i < list2.size(); i++) {
			if(!containsFunction(list1,list2.get(i))){
				result.add(list2.get(i));
			}
		}
		return result;
	}


	/**
	 * Matches by funid only. A null list, a null item or an empty list gives false.
	 */
	private static boolean containsFunction(List<FunctionItemInfo> list,FunctionItemInfo f){

		if(list == null || f == null || list.isEmpty()){
			return false;
		}

		for(FunctionItemInfo fit:list){
			if(f.getFunid().equals(fit.getFunid())){
				return  true;
			}
		}
		return false;
	}
	
	/**
	 * Shows up to three news rows of one section. The rows use colours from the current theme and
	 * open the detail screen with the section title.
	 */
	final class NewsSectionAdapter extends BaseAdapter {
		List<NewsVo> newsList;
		String columnTitle;
		private boolean initialized = false;

		public NewsSectionAdapter() {
			super();
			getActivity();
		}

		@Override
		public int getCount() {
			// Caps the rows at three: five items give 3, two give 2, and a null list gives 0.
			if (newsList == null) {
				return 0;
			} else if (newsList.size() <= 3) {
				return newsList.size();
			} else {
				return 3;
			}
		}

		@Override
		public Object getItem(int position) {
			if (newsList == null || newsList.size() <= position) {
				return null;
			}
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (newsList == null || position >= newsList.size()) {
				return null;
			}
			View view = convertView;
			final NewsHolder holder;
			if (view == null) {
				holder = new NewsHolder();
				LayoutInflater li = LayoutInflater.from(getActivity());
				view = li.inflate(R.layout.ui_home_viewpoint_item, null);
				holder.summary = (TextView) view.findViewById(R.id.summary);
				holder.icon = (ImageView) view.findViewById(R.id.newsLeftImg);
				holder.time = (TextView) view.findViewById(R.id.noticetime);
				holder.divider = (View) view.findViewById(R.id.custom_divider);
				view.setTag(holder);
			} else {
				holder = (NewsHolder) view.getTag();
			}

			// Colours are chosen when the row is bound, so a theme change shows only after the
			// list is bound again.
			if(mLookFace == LookFace.WHITE){
				holder.divider.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_grey));
				holder.summary.setTextColor(0xFF343434);
				view.setBackgroundResource(R.drawable.bg_white);
			} else {
				holder.divider.setBackgroundColor(0xFF13232C);
				holder.summary.setTextColor(0xFFB4BFCC);
				view.setBackgroundResource(R.drawable.function_icon_selector);
			}	

			// Compared against the full list size, so with more than three items the third row
			// keeps its divider.
			if (position == newsList.size() - 1) {
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			// Recycled rows are cleared and hidden first, then shown again only when this item has
			// an image URL.
			holder.icon.setImageBitmap(null);

			holder.icon.setVisibility(View.GONE);
			String imgUrl = newsList.get(position).getImgUrl();
			if (imgUrl != null && imgUrl.length() > 0) {
				holder.icon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(getActivity()).displayImage(imgUrl, holder.icon);
			}

			holder.summary.setText(newsList.get(position).getTitle());
			String time = newsList.get(position).getTime();
			// Times in "yyyy-MM-dd HH:mm:ss" show as "HH:mm" for today and "MM-dd" otherwise. A
			// time that fails to parse is shown raw. Any other exception leaves the row's previous
			// text.
			try {
				SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date temp = formatTime.parse(time);
				DateFormat dateFormat = new SimpleDateFormat("MM-dd");
				if (DateUtils.isToday(temp.getTime()))
					dateFormat = new SimpleDateFormat("HH:mm");
				holder.time.setText(dateFormat.format(temp));
			} catch (ParseException e) {
				holder.time.setText(time);
			} catch (Exception e) {

			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the detail screen only when the item has a non-empty URL.
					if (newsList.get(position).getUrl() != null && !newsList.get(position).getUrl().equals("")) {
						NewsDetailInfo.open(getActivity(), newsList.get(position).getUrl(), "", newsList.get(position).getTitle(), columnTitle, newsList.get(position).getOrigins(), "", "");
					}
				}
			});
			return view;
		}

		class NewsHolder {
			ImageView icon;
			TextView summary;
			TextView time;
			View divider;
		}

	}
}
