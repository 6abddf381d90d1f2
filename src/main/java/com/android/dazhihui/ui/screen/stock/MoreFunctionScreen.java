/*
 * Shows the grouped list of extra functions and lets the user pick which ones go into their saved
 * function list. init builds one titled grid per entry of more_function_item, and loadData fills
 * those grids from the file cache first and then asks the server for the list. handleResponse
 * parses the server JSON through parseSections only when its version differs from the cached key,
 * and then rewrites the cache with that single version. Each GridAdapter cell reads the saved list
 * from SharedPrefs under USER_SELF_DATE, and a click adds or removes the item and writes the list
 * back.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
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

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BaseActivity;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * <b>功能：</b>更多功能列表页面<br>
 * */
public class MoreFunctionScreen extends BaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private Context context;
	private DzhHeader header;
	/**
	 * 请求功能列表数据的Request
	 */
	private SimpleRequest request;
	/**
	 * 更多功能列表页面装GridView的容器
	 */
	private LinearLayout more_function_linearlayout;

	/**
	 * 更多功能大项列表
	 */
	private String[] more_function_item = new String[] { "行情资讯", "交易功能" };
	/**
	 * Indexed in step with more_function_item: slot i holds the grid, adapter and item list of
	 * section i.
	 */
	private GridView[] more_function_item_gv;
	private GridAdapter[] more_function_item_adapter;
	private List<List<FunctionItemInfo>> more_function_item_list = new ArrayList<List<FunctionItemInfo>>();
	/**
	 * 用户本地存储的功能键
	 */
	private List<FunctionItemInfo> userItems;
	/**
	 * Maps the data version string from the server header to the data JSON text; it is kept in
	 * insertion order and written to and read from the file cache as a whole.
	 */
	private Map<String, String> cachedData = new LinkedHashMap<String, String>();


	@Override
	protected void init(Bundle savedInstanceState) {
		context = this;
		setContentView(R.layout.more_function);
		header = (DzhHeader) findViewById(R.id.function_more_header);
		header.setListeners(this, this);
		more_function_linearlayout = (LinearLayout) findViewById(R.id.more_function_LinearLayout);
		more_function_item_gv = new GridView[more_function_item.length];
		more_function_item_adapter = new GridAdapter[more_function_item.length];
		// Each section gets its own list object, and parseSections later hands that same list to
		// the adapter, so clearing or filling the list changes what the grid shows.
		for (int i = 0; i < more_function_item.length; i++) {
			RelativeLayout more_function_item_layout = (RelativeLayout) LayoutInflater
					.from(this).inflate(R.layout.more_function_f, null);
			TextView more_function_title = (TextView) more_function_item_layout
					.findViewById(R.id.more_function_title);
			more_function_title.setText(more_function_item[i]);
			more_function_item_gv[i] = (GridView) more_function_item_layout
					.findViewById(R.id.home_function_item_grid);
			List<FunctionItemInfo> list = new ArrayList<FunctionItemInfo>();
			more_function_item_list.add(list);
			more_function_item_adapter[i] = new GridAdapter();
			more_function_item_gv[i]
					.setAdapter(more_function_item_adapter[i]);
			more_function_linearlayout.addView(more_function_item_layout, i);
		}
		// Loading must come after the loop, because parseSections indexes the lists and adapters
		// created here.
		loadData();
	}

	/**
	 * 加载本地数据、服务器数据
	 */
	private void loadData(){
		// Cached data is shown before the network reply arrives; a null cache skips straight to
		// the server request.
		LinkedHashMap<String, String> mcache = (LinkedHashMap<String, String>) FileCache
				.readCache(this, "/moreFunctionDate.txt");
		if (mcache != null) {
			cachedData.clear();
			cachedData.putAll(mcache);
			// parseSections replaces the items of each section it reads, so the last cached entry wins.
			// Only one entry is ever written, because the map is cleared before each put.
			for (String key : cachedData.keySet()) {
				try {
					JSONObject dataJson = new JSONObject(cachedData.get(key));
					parseSections(dataJson);
				} catch (JSONException e) {
					Functions.logError();
				}
			}
		}
		
		String url = AppUtil.getMoreFunctionUrl();
		request = new SimpleRequest();
		request.payload = url;
		// Tag 0 is the value handleResponse checks before parsing this reply.
		request.tag = 0;
		registRequestListener(request);
		sendRequest(request);
	}
	
	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 is the header's left button, which closes the screen; other tags are not handled
		// and return false.
		switch ((Integer) v.getTag()) {
		// left button action
		case 0:
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject title) {
		title.style = 40;
		title.title = "更多";
		title.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void handleResponse(final Request request, Response resp) {
		// Replies to any other request are ignored.
		if (request == this.request) {
			ByteResponse r = (ByteResponse) resp;
			if (r != null) {
				try {
					if ((Integer) request.getTag() == 0x0) {
						byte[] response = r.data;
						String jsonData = new String(response, "utf-8");
						// Drops any text before the first '['; if there is none, indexOf gives -1,
						// substring throws, and the catch below logs it with nothing shown
						// changed.
						jsonData = jsonData.substring(jsonData.indexOf("["));
						JSONArray jsonArray = new JSONArray(jsonData);
						JSONObject jsonObject = jsonArray.getJSONObject(0x0);
						JSONObject headerJson = jsonObject.getJSONObject("header");
						// getString throws when the header has no error field, which aborts the
						// parse into the catch block.
						headerJson.getString("error");
						String version = headerJson.getString("vs");
						// A version equal to a cached key means the grids already show this data,
						// so parsing and cache writing are skipped.
						if(cachedData.size()>0){
							Iterator<String> iterator =cachedData.keySet().iterator();
							while(iterator.hasNext()){
								if(version.equals(iterator.next())){
									return;
								}
							}
						}
						JSONObject dataJson = jsonObject.getJSONObject("data");
						parseSections(dataJson);
						// Clearing first keeps only the newest version in both the map and the
						// file.
						cachedData.clear();
						cachedData.put(version, dataJson.toString());
						FileCache.writeCache(this, "/moreFunctionDate.txt",
								(LinkedHashMap<String, String>) cachedData);
					}
				} catch (UnsupportedEncodingException e) {
					Functions.logError();
				} catch (Exception e) {
					Functions.logError();
				}
			}
		}
	}
	
	/**解析服务器数据数据
	 */
	private void parseSections(JSONObject dataJson){
		try {
			for (int i = 0; i < more_function_item.length; i++) {
				// The section titles double as the JSON keys; a missing key throws, and because
				// the try wraps the whole loop, the sections after it keep their old items.
				JSONArray array = dataJson.getJSONArray(more_function_item[i]);
				more_function_item_list.get(i).clear();
				for (int j = 0; j < array.length(); j++) {
					JSONObject item = array.getJSONObject(j);
					FunctionItemInfo info = new FunctionItemInfo();
					info.setCompversion(item.getString("compversion"));
					info.setSgamer(item.getString("sgamer"));
					info.setFunname(item.getString("funname"));
					info.setLinkurl(item.getString("linkurl"));
					info.setImgurl(item.getString("imgurl"));
					info.setLinktype(item.getString("linktype"));
					info.setFunid(item.getString("funid"));
					// Items whose funid is not supported are dropped, so a grid can show fewer
					// cells than the server sent.
					if (Functions.isFunctionSupported(info.getFunid())) {
						more_function_item_list.get(i).add(info);
					}
				}
				more_function_item_adapter[i].items = more_function_item_list.get(i);
				more_function_item_adapter[i].notifyDataSetChanged();
			}
		} catch (Exception e) {
			Functions.logError();
		}
	}
	
	
	@Override
	public void netException(Request request, Exception ex) {
		
	}

	@Override
	public void handleTimeout(Request request) {
		
	}

	final class GridAdapter extends BaseAdapter {
		List<FunctionItemInfo> items;

		@Override
		public final int getCount() {
			// A null items list, as before the first parse, gives an empty grid.
			return items == null ? 0 : items.size();
		}

		@Override
		public final Object getItem(int arg0) {
			return items == null || items.size() <= arg0 ? null : items.get(arg0);
		}

		@Override
		public final long getItemId(int arg0) {
			return 0;
		}

		@Override
		public final View getView(final int position, View v, ViewGroup arg2) {
			if (items == null || position >= items.size()) {
				return null;
			}

			final ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				v = LayoutInflater.from(context).inflate(
						R.layout.function_gridview_item, null);
				holder.nameView = (TextView) v.findViewById(R.id.text);
				holder.imageView = (CheckImageView) v
						.findViewById(R.id.image);
				holder.imageView.setCheckImageVisibility(View.GONE);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Resets the recycled cell to defaults before filling it, since the holder may still
			// carry state from another position.
			holder.imageView.setImage(getResources().getDrawable(R.drawable.icon));
			holder.imageView.showNewMark(false);
			holder.imageView.setCheckImageVisibility(View.VISIBLE);
			holder.nameView.setText(items.get(position).getFunname());
			holder.nameView.setVisibility(View.VISIBLE);
			// The lookup key joins funid and funname, e.g. funid 12 and funname A give 12A; a hit
			// in the app-wide functionItems map makes the cell uncheckable.
			String function_id = items.get(position).getFunid()
					+ items.get(position).getFunname();
			if (Dazhihui.getInstance().functionItems
					.containsKey(function_id)) {
				holder.imageView.setCanCheck(false);
			} else {
				holder.imageView.setCanCheck(true);
			}
			// The saved list is reread on each cell draw and stored in the shared field, so click
			// handlers edit the list that was read most recently.
			userItems = SharedPrefs.getInstance(context).getList(
					"USER_SELF_DATE");
			// isAdded为false表示该功能已在用户功能列表中
			holder.imageView.setIsAdded(true);
			// Entries with an empty funid are skipped; the first matching funid marks the cell as
			// already in the list.
			for (FunctionItemInfo info : userItems) {
				if (TextUtils.isEmpty(info.getFunid())) {
					continue;
				}
				if (info.getFunid().equals(
						items.get(position).getFunid())) {
					holder.imageView.setIsAdded(false);
					break;
				}
			}
			if (items.get(position).isNew()) {
				holder.imageView.showNewMark(true);
			} else {
				holder.imageView.showNewMark(false);
			}
			try {
				Integer.parseInt(items.get(position).getFunid());
			} catch (Exception e) {
				Functions.logError();
			}
			Functions.logError();
			ImageLoader.getInstance(MoreFunctionScreen.this)
					.displayImage(items.get(position).getImgurl(),
							holder.imageView.getImageView());

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Uncheckable cells ignore clicks and save nothing.
					if (holder.imageView.getCanCheck()) {
						if (!holder.imageView.getIsAdded()) {
							holder.imageView.setIsAdded(true);
							// Removes the first saved entry with the same funid, skipping entries
							// that have none.
							for (int i = 0; i < userItems.size(); i++) {
								if (TextUtils.isEmpty(userItems
										.get(i)
										.getFunid())) {
									continue;
								}
								if (userItems.get(i)
										.getFunid()
										.equals(items
												.get(position)
												.getFunid())) {
									userItems.remove(i);
									break;
								}
							}
						} else {
							// At most 11 functions can be saved: with 11 already saved, a 12th add
							// shows a hint and nothing is written.
							if (userItems.size() >= 11) {
								showShortToast(R.string.add_the_function_button_hints);
								return;
							}
							holder.imageView.setIsAdded(false);
							userItems.add(items.get(position));
						}
						// Both branches write the whole list back under the same key that getView
						// reads.
						SharedPrefs.getInstance(context).put("USER_SELF_DATE",
								userItems);
					}
				}
			});
			return v;
		}
		final class ViewHolder {
			TextView nameView;
			CheckImageView imageView;
		}
	}
}
