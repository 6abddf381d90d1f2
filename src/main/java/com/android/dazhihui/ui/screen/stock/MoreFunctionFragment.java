/*
 * Shows the available functions as icons in two titled sections. Each section is a GridView fed by
 * a GridAdapter that shares its item list with itemLists. loadData first applies cached JSON from
 * a file and then requests fresh JSON. handleResponse parses the reply, hands it to applyData, and
 * rewrites the cache. applyData rebuilds each section's list and prunes the stored selected, added
 * and deleted lists down to functions that still exist. Tapping an icon toggles it in the selected
 * list, mirrors the change into the added and deleted lists, and saves all three to SharedPrefs,
 * which GridAdapter.notifyDataSetChanged reads back before each redraw.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui.Holder;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CheckImageView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.FileCache;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFunctionFragment extends BaseFragment implements
		DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {
	private Context context;
	private LinearLayout functionContainer;
	/**
	 * The four arrays below are indexed in parallel by section, with one slot per entry of titles.
	 */
	private GridView[] gridViews;
	private TextView[] titleViews;
	private View[] gridLayouts;
	private GridAdapter[] adapters;
	/**
	 * Holds one list per section. applyData clears and refills each list in place, and the
	 * matching adapter's items field points at the same list.
	 */
	private List<List<FunctionItemInfo>> itemLists = new ArrayList<List<FunctionItemInfo>>();
	/**
	 * Used both as the visible section headers and as the JSON keys that applyData reads each
	 * section from.
	 */
	private String[] titles = { "行情资讯", "交易功能" };

	private DzhHeader header;
	private View rootView;
	/**
	 * These three lists are null until a GridAdapter.notifyDataSetChanged call loads them from
	 * SharedPrefs. getView and the click handler rely on them being loaded by then.
	 */
	private List<FunctionItemInfo> selfItems;
	private List<FunctionItemInfo> addedItems;
	private List<FunctionItemInfo> deletedItems;

	/**
	 * handleResponse only accepts a reply to this exact instance. Each loadData call replaces it,
	 * so replies to earlier requests are ignored.
	 */
	private SimpleRequest request;
	/**
	 * Maps a version string to the serialized data object. It is a LinkedHashMap so cached entries
	 * are applied in insertion order, and because FileCache.writeCache is given this type.
	 */
	private Map<String, String> cacheMap = new LinkedHashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.more_function, null);

		header = (DzhHeader) rootView
				.findViewById(R.id.function_more_header);
		header.setListeners(getActivity(), this);
		functionContainer = (LinearLayout) rootView
				.findViewById(R.id.more_function_LinearLayout);

		gridViews = new GridView[titles.length];
		titleViews = new TextView[titles.length];
		gridLayouts = new View[titles.length];
		adapters = new GridAdapter[titles.length];
		// itemLists is a field that outlives the view. Without clearing it, recreating the view
		// would append new lists after stale ones, and list j would no longer match adapters[j].
		itemLists.clear();
		RelativeLayout oneLayout;
		GridView gridView;
		for (int i = 0; i < titles.length; i++) {

			oneLayout = (RelativeLayout) LayoutInflater
					.from(getActivity())
					.inflate(
							R.layout.more_function_f,
							null);
			TextView titleView = (TextView) oneLayout
					.findViewById(R.id.more_function_title);
			titleView.setText(titles[i]);

			titleViews[i] = titleView;
			gridLayouts[i] = oneLayout;

			gridView = (GridView) oneLayout
					.findViewById(R.id.home_function_item_grid);
			gridViews[i] = gridView;

			// 初始化数据
			List<FunctionItemInfo> items = new ArrayList<FunctionItemInfo>();
			itemLists.add(items);
			adapters[i] = new GridAdapter();
			gridViews[i].setAdapter(adapters[i]);

			// Inserting at position i keeps the sections in the same order as titles.
			functionContainer.addView(oneLayout, i);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Captured before loadData, because applyData and the adapters use it for SharedPrefs. The
		// adapters already exist, since onCreateView has run by this point.
		context = getActivity();
		loadData();
	}

	@Override
	public void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		if (getActivity() == null || lookFace == null) {
			return;
		}
		if (header != null) {
			header.refreshLookFace();
		}
		// Setting the theme and then notifying makes each adapter reload the stored lists and
		// redraw with the new colors.
		for (GridAdapter adapter : adapters) {
			adapter.theme = lookFace;
			adapter.notifyDataSetChanged();
		}

		// Only BLACK and WHITE restyle the backgrounds and titles; any other face leaves the
		// colors as they were.
		switch (lookFace) {
		case BLACK:
			if (rootView != null) {
				rootView.setBackgroundColor(getActivity().getResources()
						.getColor(
								R.color.theme_black_fun_more_title_bg));
			}
			for (View view : gridLayouts) {
				view.setBackgroundColor(getActivity().getResources().getColor(
						R.color.theme_black_fun_more_item_bg));
			}

			for (TextView textView : titleViews) {
				textView.setBackgroundColor(getActivity().getResources()
						.getColor(
								R.color.theme_black_fun_more_title_bg));
				textView.setTextColor(getActivity().getResources().getColor(
						R.color.theme_black_fun_more_title_text));
			}
			break;
		case WHITE:
			if (rootView != null) {
				rootView.setBackgroundColor(getActivity().getResources()
						.getColor(
								R.color.theme_white_fun_more_bg));
			}
			for (View view : gridLayouts) {
				view.setBackgroundColor(Color.WHITE);
			}

			for (TextView textView : titleViews) {
				textView.setBackgroundColor(getActivity().getResources()
						.getColor(
								R.color.theme_white_fun_more_bg));
				textView.setTextColor(getActivity().getResources().getColor(
						R.color.theme_white_fun_more_title_text));
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
		obj.style = 40;
		obj.title = "更多";
		obj.listener = this;
	}

	@Override
	public boolean OnChildClick(View view) {
		Object tag = view.getTag();
		int index = 0;
		boolean canClose = false;
		// Tag 0 returns to the tab given by "bottomIndex" in the bundle, or to tab 0 when there is
		// no bundle. Only that case returns true.
		switch ((Integer) tag) {
		case 0:
			if (getBundle() != null) {
				index = getBundle().getInt("bottomIndex");
			}
			((MainScreen) getActivity()).switchTab(index, null, index);
			canClose = true;
			break;

		default:
			break;
		}
		return canClose;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void onBackPressed() {
		// Back press goes to the same tab that tag 0 in OnChildClick selects.
		super.onBackPressed();
		int index = 0;
		if (getBundle() != null) {
			index = getBundle().getInt("bottomIndex");
		}
		((MainScreen) getActivity()).switchTab(index, null, index);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		if (request != this.request) {
			return;
		}
		ByteResponse tmpResponse = (ByteResponse) response;
		if (tmpResponse == null) {
			return;
		}
		try {
			// Tag 0 is the tag loadData sets.
			if ((Integer) request.getTag() == 0) {
				byte[] data = tmpResponse.data;
				String dataString = new String(data, "utf-8");
				// Everything before the first '[' is dropped. If there is no '[', indexOf returns
				// -1, substring throws, and the catch below only logs, so the screen keeps its
				// current items.
				String jsonData = dataString
						.substring(dataString.indexOf("["));
				JSONArray jsonArray = new JSONArray(jsonData);
				JSONObject subJsonObject = jsonArray.getJSONObject(0);

				JSONObject header = subJsonObject.getJSONObject("header");
				// getString throws when "error" or "vs" is missing, which aborts the reply before
				// anything is applied or cached.
				header.getString("error");
				String version = header.getString("vs");

				JSONObject dataObject = subJsonObject.getJSONObject("data");
				applyData(dataObject);

				// Clearing first leaves the cache file holding only the newest version.
				cacheMap.clear();
				cacheMap.put(version, dataObject.toString());
				FileCache.writeCache(getActivity(), "/moreFunctionDate.txt",
						((LinkedHashMap<String, String>) cacheMap));
			}

		} catch (UnsupportedEncodingException e) {
			Functions.logError();
		} catch (Exception e) {
			Functions.logError();
		}
	}

	// 发送数据
	private void loadData() {
		@SuppressWarnings("unchecked")
		LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) FileCache
		.readCache(getActivity(), "/moreFunctionDate.txt");
		if (map != null) {
			cacheMap.clear();
			cacheMap.putAll(map);
			// Every cached entry is applied in order, and each one overwrites the section lists.
			// After a reply the map holds a single entry, so that entry is what gets shown.
			for (String version : cacheMap.keySet()) {
				try {
				applyData(new JSONObject(cacheMap.get(version)));
				} catch (JSONException e) {
					Functions.logError();
				}
			}
		}
		// The payload is the value returned by AppUtil.getMoreFunctionUrl.
		String userName = AppUtil.getMoreFunctionUrl();
		request = new SimpleRequest();
		request.payload = userName;
		request.tag = 0;
		// The request is registered before it is sent so the reply is routed to handleResponse.
		registRequestListener(request);
		sendRequest(request);
	}

	@Override
	public void show() {
		super.show();
		// Each time the fragment is shown, it reapplies the cache and then requests fresh data
		// again.
		loadData();
	}

	private void applyData(JSONObject object) {
		try {
			JSONArray typeArray;
			JSONObject itemObject;
			FunctionItemInfo itemInfo;
			for (int j = 0; j < titles.length; j++) {
				// getJSONArray throws if a section key is missing. The outer catch then skips the
				// remaining sections and all pruning, while sections already processed keep their
				// new items.
				typeArray = object.getJSONArray(titles[j]);
				itemLists.get(j).clear();
				for (int i = 0; i < typeArray.length(); i++) {
					itemObject = typeArray.getJSONObject(i);
					itemInfo = new FunctionItemInfo();
					// Any missing field makes getString throw, which abandons the rest of the
					// parse in the same way.
					itemInfo.setCompversion(itemObject
							.getString("compversion"));
					itemInfo.setSgamer(itemObject.getString("sgamer"));
					itemInfo.setFunname(itemObject.getString("funname"));
					itemInfo.setLinkurl(itemObject.getString("linkurl"));
					itemInfo.setImgurl(itemObject.getString("imgurl"));
					itemInfo.setLinktype(itemObject.getString("linktype"));
					itemInfo.setFunid(itemObject.getString("funid"));

					// Items whose funid fails Functions.isFunctionSupported are left out of the
					// section entirely.
					if (Functions.isFunctionSupported(itemInfo.getFunid())) {
						itemLists.get(j).add(itemInfo);
					}
				}
				GridAdapter adapter = adapters[j];
				adapter.items = itemLists.get(j);
				// The adapter's notifyDataSetChanged reloads selfItems, addedItems and
				// deletedItems from SharedPrefs. That is why the pruning below works on the
				// currently stored lists.
				adapter.notifyDataSetChanged();
			}

			List<List<FunctionItemInfo>> itemLists = this.itemLists;
			if (addedItems != null) {
				for (int j = 0; j < addedItems.size(); j++) {
					FunctionItemInfo storedItem = addedItems.get(j);
					// Drops stored entries whose funid appears in no section. The j-- makes up for
					// the shift after a removal. For example, with [A,B,C] and B gone: at j=1 B is
					// removed, j drops to 0, and the next pass checks C at index 1.
					if (!containsFunction(storedItem, itemLists)) {
						addedItems.remove(storedItem);
						j--;
					}
				}
			}
			if (deletedItems != null) {
				for (int j = 0; j < deletedItems.size(); j++) {
					FunctionItemInfo storedItem = deletedItems.get(j);
					if (!containsFunction(storedItem, itemLists)) {
						deletedItems.remove(storedItem);
						j--;
					}
				}
			}

			if (selfItems != null) {
				for (int j = 0; j < selfItems.size(); j++) {
					FunctionItemInfo storedItem = selfItems.get(j);
					if (!containsFunction(storedItem, itemLists)) {
						selfItems.remove(storedItem);
						j--;
					}
				}
			}

			// All three lists are written back after pruning, including when one of them is still
			// null.
			SharedPrefs.getInstance(context).put("USER_SELF_DATE", selfItems);
			SharedPrefs.getInstance(context).put("USER_SELF_ADD_DATE", addedItems);
			SharedPrefs.getInstance(context).put("USER_SELF_DEL_DATE", deletedItems);

		} catch (Exception e) {
			Functions.logError();
		}
	}

	/**
	 * Matches only by funid, across every section, and returns on the first hit. Section items
	 * with a null funid never match.
	 */
	private static boolean containsFunction(FunctionItemInfo info,
			List<List<FunctionItemInfo>> list) {
		boolean result = false;
		for (int j = 0; j < list.size(); j++) {
			for (int k = 0; k < list.get(j).size(); k++) {
				if (list.get(j).get(k).getFunid() != null
						&& list.get(j).get(k).getFunid()
								.equals(info.getFunid())) {
					result = true;
					return result;
				}
			}
		}
		return result;
	}

	@Override
	public void handleTimeout(Request request) {
	}

	@Override
	public void netException(Request request, Exception e) {
	}

	final class GridAdapter extends BaseAdapter {
		/**
		 * Stays null until changeLookFace runs. A null theme is drawn with the non-WHITE styling.
		 */
		LookFace theme;
		List<FunctionItemInfo> items;

		final class ViewHolder {
			TextView titleText;
			CheckImageView checkImage;
			View rightLine;
			View bottomLine;
			View container;
		}

		@Override
		public final int getCount() {
			// Reports 0 items until applyData has set the list.
			return items == null ? 0 : items.size();
		}

		@Override
		public final Object getItem(int position) {
			return ((items == null || items.size() <= position) ? null : items
					.get(position));
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final void notifyDataSetChanged() {
			// Reloads the stored lists before redrawing. While the USER_EDIT_DATA flag is set, the
			// selected list comes from USER_LATEST_DATA instead of USER_SELF_DATE.
			addedItems = SharedPrefs.getInstance(context).getList(
					"USER_SELF_ADD_DATE");
			deletedItems = SharedPrefs.getInstance(context).getList(
					"USER_SELF_DEL_DATE");
			if (SharedPrefs.getInstance(context).getBoolean("USER_EDIT_DATA")) {
				selfItems = SharedPrefs.getInstance(context).getList(
						"USER_LATEST_DATA");
			} else {
				selfItems = SharedPrefs.getInstance(context).getList(
						"USER_SELF_DATE");
			}
			super.notifyDataSetChanged();
		}

		@Override
		public final View getView(final int position, View convertView,
				ViewGroup parent) {
			if (items == null || position >= items.size()) {
				return null;
			}
			ViewHolder holder;
			// A recycled view reuses the ViewHolder stored in its tag, so the lookups by id only
			// run for newly inflated views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.function_gridview_item, null);
				holder.container = convertView
						.findViewById(R.id.ll_item);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.text);
				holder.checkImage = (CheckImageView) convertView
						.findViewById(R.id.image);

				holder.checkImage.setCheckImageVisibility(View.GONE);
				holder.bottomLine = convertView
						.findViewById(R.id.bottom_line);
				holder.rightLine = convertView
						.findViewById(R.id.right_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// WHITE hides the divider lines and uses a plain background; every other theme shows
			// the lines and uses the selector background.
			if (theme == LookFace.WHITE) {
				holder.bottomLine.setVisibility(View.GONE);
				holder.rightLine.setVisibility(View.GONE);
				holder.container
						.setBackgroundResource(R.drawable.bg_white);
				holder.titleText
						.setTextColor(getResources()
								.getColor(
										R.color.light_black_text_color));
			} else {
				holder.bottomLine.setVisibility(View.VISIBLE);
				holder.rightLine.setVisibility(View.VISIBLE);
				holder.container
						.setBackgroundResource(R.drawable.function_icon_selector);
				holder.titleText
						.setTextColor(getResources()
								.getColor(
										R.color.theme_white_main_screen_tab_text_old));
			}

			holder.checkImage.setImage(getResources().getDrawable(
					R.drawable.icon));
			holder.checkImage.showNewMark(false);
			holder.checkImage.setCheckImageVisibility(View.VISIBLE);
			holder.titleText.setText(items.get(position).getFunname());
			holder.titleText.setVisibility(View.VISIBLE);
			// The key is funid plus funname, each trimmed. Functions whose key is in Holder's
			// functionItems are made non-toggleable unless a sync is running.
			final String name = items.get(position).getFunid().trim()
					+ items.get(position).getFunname().trim();
			if (Holder.getInstance().functionItems.containsKey(name)) {
				if (!AppUtil.isSyncing()) {
					holder.checkImage.setCanCheck(false);
				}
			} else {
				holder.checkImage.setCanCheck(true);
			}
			final ViewHolder viewHolder = holder;
			// An isAdded value of true here means the item is not in selfItems yet, so a tap adds
			// it. A funid match in selfItems flips it to false. This loop needs selfItems to be
			// non-null.
			holder.checkImage.setIsAdded(true);
			for (FunctionItemInfo info : selfItems) {
				if (!TextUtils.isEmpty(info.getFunid())
						&& info.getFunid().equals(items.get(position).getFunid())) {
					holder.checkImage.setIsAdded(false);
					break;
				}
			}
			if (items.get(position).isNew()) {
				holder.checkImage.showNewMark(true);
			} else {
				holder.checkImage.showNewMark(false);
			}
			try {
				Integer.parseInt(items.get(position).getFunid());
			} catch (Exception e) {
				Functions.logError();
			}
			AppUtil.isTestEnv();
			// The icon is fetched from the item's imgurl into the check image's ImageView.
			ImageLoader.getInstance(getActivity()).displayImage(
						items.get(position).getImgurl(), viewHolder.checkImage.getImageView());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					int index;
					// Taps do nothing on items that can't be toggled.
					if (viewHolder.checkImage.getCanCheck()) {
						if (viewHolder.checkImage.getIsAdded()) {
							// Caps the selection at 11 entries: a tap when 11 are already selected
							// shows a toast and changes nothing.
							if (selfItems.size() >= 11) {
								showShortToast(R.string.add_the_function_button_hints);
								return;
							} else {
								viewHolder.checkImage.setIsAdded(false);
								selfItems.add(items.get(position));
								addedItems.add(items.get(position));
								SharedPrefs.getInstance(context).put("USER_SELF_DATE", selfItems);
								SharedPrefs.getInstance(context).put("USER_SELF_ADD_DATE", addedItems);

								// Removes the first deleted entry with the same funid, so an item
								// just added is no longer recorded as deleted.
								for (index = 0; index < deletedItems.size(); index++) {
									if (!TextUtils.isEmpty(deletedItems.get(index).getFunid()) && deletedItems.get(index).getFunid().equals(items.get(position).getFunid())) {
										deletedItems.remove(index);
										break;
									}
								}
								SharedPrefs.getInstance(context).put("USER_SELF_DEL_DATE", deletedItems);
							}
						} else {
							viewHolder.checkImage.setIsAdded(true);
							// Removing an item takes it out of the selected and added lists by
							// funid and records it in the deleted list.
							for (index = 0; index < selfItems.size(); index++) {
								if (!TextUtils.isEmpty(selfItems.get(index)
										.getFunid())
										&& selfItems
												.get(index)
												.getFunid()
												.equals(items.get(position)
														.getFunid())) {
									selfItems.remove(index);
									break;
								}
							}

							for (index = 0; index < addedItems.size(); index++) {
								if (!TextUtils.isEmpty(addedItems.get(index)
										.getFunid())
										&& addedItems
												.get(index)
												.getFunid()
												.equals(items.get(position)
														.getFunid())) {
									addedItems.remove(index);
									break;
								}
							}
							deletedItems.add(items.get(position));
							SharedPrefs.getInstance(context).put("USER_SELF_DEL_DATE", deletedItems);
							SharedPrefs.getInstance(context).put("USER_SELF_ADD_DATE", addedItems);
							SharedPrefs.getInstance(context).put("USER_SELF_DATE", selfItems);
						}
						// USER_LATEST_DATA mirrors the selection after every toggle. If a sync is
						// running, USER_EDIT_DATA is committed as true under a lock on the
						// preferences, so later reloads prefer the latest edits.
						SharedPrefs.getInstance(context).put("USER_LATEST_DATA", selfItems);
						if (AppUtil.isSyncing()) {
							SharedPrefs prefs = SharedPrefs.getInstance(context);
							synchronized (prefs.preferences) {
								prefs.preferences.edit().putBoolean(
										"USER_EDIT_DATA", true).commit();
							}
						}
					}
				}
			});
			return convertView;
		}
	};
}
