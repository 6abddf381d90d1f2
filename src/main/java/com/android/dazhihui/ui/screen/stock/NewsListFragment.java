/*
 * Fetches a JSON news list and shows it in a ListView, one row per item. newInstance stores the
 * arguments and onCreate reads them back. onResume calls refresh when nothing is loaded or
 * needsRefresh was set. refresh builds the url with requestUrl and sends it, and handleResponse
 * replaces news and redraws through showNews. news is shared by the reply handler and the click
 * handler, so row positions line up with its items.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A news list ({"data":[{"title","url","otime","source"}, ...]}) fetched from its url; type 2 is
 * the news of the own stocks, whose codes are added to the url. A relative url is taken under
 * news_server_url. Tapping an item opens it.
 */
public class NewsListFragment extends BaseFragment {
	public DzhHeader header;
	public DzhHeader parentHeader;
	/**
	 * Set from outside to force a new request on the next onResume; refresh clears it.
	 */
	public boolean needsRefresh = false;

	private int type;
	private String url;
	private String name;
	private boolean embedded;
	private SimpleRequest request;
	private List<NewsVo> news = new ArrayList<NewsVo>();
	private ArrayAdapter<String> adapter;

	public static NewsListFragment newInstance(int type, String url, String name, boolean embedded) {
		NewsListFragment fragment = new NewsListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("url", url);
		bundle.putString("name", name);
		bundle.putBoolean("embedded", embedded);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// A missing type reads as 1. Only 2 changes the url.
			type = args.getInt("type", 1);
			url = args.getString("url");
			name = args.getString("name");
			embedded = args.getBoolean("embedded");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are built from news in order, so the position indexes news directly. The
				// check skips any position past its end.
				if (position < news.size()) {
					NewsVo vo = news.get(position);
					// The list name goes in as the column, and empty strings go in as the id and
					// the stock code.
					NewsDetailInfo.open(getActivity(), vo.getUrl(), "", vo.getTitle(), name, vo.getOrigins(),
							vo.getTime(), "");
				}
			}
		});
		// Fills the new adapter from news that was already fetched, for example when the view is
		// recreated after a reply.
		showNews();
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A list that is already loaded is kept on resume unless needsRefresh asks for a new one.
		if (news.isEmpty() || needsRefresh) {
			refresh();
		}
	}

	/**
	 * Example: url "list.json?p=1" with type 2 and own codes 600000 and 000001 gives
	 * news_server_url + "list.json?p=1&codes=600000,000001". Without a "?" in the url, the codes
	 * start with "?" instead of "&". A null url becomes the bare server address.
	 */
	private String requestUrl() {
		String link = url == null ? "" : url;
		// Any url holding "://" counts as absolute and is kept unchanged.
		if (!link.contains("://")) {
			link = getString(R.string.news_server_url) + link;
		}
		if (type == 2) {
			SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
			Vector<String> codes = manager.getSelfStockCodeVector(0, manager.getSelfStockVectorSize() - 1);
			StringBuilder sb = new StringBuilder();
			for (String code : codes) {
				sb.append(sb.length() > 0 ? "," : "").append(code);
			}
			link += (link.contains("?") ? "&" : "?") + "codes=" + sb;
		}
		return link;
	}

	@Override
	public void refresh() {
		super.refresh();
		// The flag is cleared before sending, so a flag set while this request is in flight
		// triggers another request on the next resume.
		needsRefresh = false;
		request = new SimpleRequest();
		request.payload = requestUrl();
		registRequestListener(request);
		sendRequest(request);
	}

	@Override
	public void handleResponse(Request req, Response response) {
		super.handleResponse(req, response);
		// Each refresh replaces request, so replies to older requests are dropped here.
		if (req != request || !(response instanceof ByteResponse) || ((ByteResponse) response).data == null) {
			return;
		}
		try {
			JpNewsVo vo = new JpNewsVo();
			vo.decodeHome(new JSONObject(new String(((ByteResponse) response).data, "UTF-8")));
			// The decoded list replaces the old one as a whole; it is not merged.
			news = vo.getDataList();
			showNews();
		} catch (Exception e) {
			// The error toast appears only when this fragment is visible on its own, not when it
			// is embedded in another page.
			if (isVisible() && !embedded) {
				showShortToast("数据异常");
			}
		}
	}

	private void showNews() {
		// A reply can arrive before onCreateView. news is kept and shown once the view exists.
		if (adapter == null) {
			return;
		}
		adapter.clear();
		for (NewsVo vo : news) {
			String info = vo.getTime() == null ? "" : vo.getTime();
			// Each row is the title, with the time on a second line when the time is non-empty.
			adapter.add(vo.getTitle() + (info.length() > 0 ? "\n" + info : ""));
		}
		adapter.notifyDataSetChanged();
	}
}
