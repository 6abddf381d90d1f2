package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.MergeAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A market list page: a row of market tabs (when there are several) over a table of the chosen
 * market's stocks, asked from the quote server with 2955 function 104 and refreshed while shown.
 * A plate row (code "BI...") opens the plate's stock list, a stock row the quote screen.
 * Pages with their own sectioned list (沪伦通) build it in onCreateView from the section members
 * below (titles, labelViews, createLabelView, createListAdapter, mergeAdapter) and have no markets.
 */
public abstract class MarketBaseFragment extends AdvertBaseFragment {
	/** Rows asked per request */
	protected static final int PAGE_SIZE = 50;
	protected static final String[] COLUMNS = { "名称", "最新", "涨幅", "涨跌", "成交量", "成交额" };

	protected View rootView;
	protected LinearLayout tabLayout;
	protected TableLayoutGroup table;
	protected MarketVo[] markets;
	protected int currentMarket = 0;
	protected BatchRequest listRequest;
	protected final List<SelfStock> stocks = new ArrayList<SelfStock>();
	protected final List<int[]> extras = new ArrayList<int[]>();

	/** Field mask bit of the DDE values (DDX, DDY, DDZ, in thousandths) */
	public static final int FIELD_DDE = 0x00010000;
	/** Field mask bit of the money flow values (main inflow, outflow, net, in yuan) */
	public static final int FIELD_MONEY = 0x00020000;
	public static final String[] DDE_COLUMNS = { "DDX", "DDY", "DDZ" };
	public static final String[] MONEY_COLUMNS = { "主力流入", "主力流出", "主力净流入" };

	/** The markets of this page, shown as tabs; null for pages with their own list. */
	protected MarketVo[] getMarkets() {
		return null;
	}

	/** Section titles of a sectioned list, with their "more" arrows and jump bars. */
	protected String[] titles;
	protected boolean[] moreVisible;
	protected boolean[] jumpVisible;
	protected String[] jumpTexts;
	protected RelativeLayout[] labelViews;
	protected MergeAdapter mergeAdapter;
	/** Rows shown in each section, by section index. */
	protected final HashMap<Integer, ArrayList<MarketStockVo>> stockLists = new HashMap<Integer, ArrayList<MarketStockVo>>();
	protected final MarketListAdapter.Callback adapterCallback = new MarketListAdapter.Callback() {
		@Override
		public void openStockDetail(int viewId, int labelIndex, int position) {
			MarketBaseFragment.this.openStockDetail(viewId, labelIndex, position);
		}
	};

	/** Taps on a section title or its "more" arrow go to onMoreClick, on its jump bar to onOpenTg. */
	public class IndexClickListener implements View.OnClickListener {
		private final int index;

		public IndexClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.jump_bar) {
				onOpenTg(index);
			} else {
				onMoreClick(index);
			}
		}
	}

	/** The title row of section i. */
	protected RelativeLayout createLabelView(int i, LayoutInflater inflater) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.market_hlt_label_layout, null);
		TextView name = (TextView) layout.findViewById(R.id.indexName);
		name.setText(titles[i]);
		name.setOnClickListener(new IndexClickListener(i));
		return layout;
	}

	/** The rows of section i. */
	protected MarketListAdapter createListAdapter(int i) {
		return new MarketListAdapter(null, getActivity(), adapterCallback);
	}

	/** Section i's "more": pages with a full list open it. */
	public void onMoreClick(int i) {
	}

	/** Section i's jump bar: pages with one open its page. */
	public void onOpenTg(int i) {
	}

	/** A row of a section was tapped: pages open the stock. */
	public void openStockDetail(int viewId, int labelIndex, int position) {
	}

	/** Asks again for everything the page shows. */
	public void reload() {
		refresh();
	}

	/** Called once the requests of a refresh are sent. */
	protected void afterRefresh() {
	}

	/** Called after a reply changed the rows. */
	protected void afterDataUpdate() {
	}

	protected static MarketVo[] marketsByName(String... names) {
		MarketVo[] vos = new MarketVo[names.length];
		for (int i = 0; i < names.length; i++) {
			vos[i] = MarketManager.get().getMarketVoByName(names[i]);
		}
		return vos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		markets = getMarkets();
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		rootView = root;
		tabLayout = new LinearLayout(getActivity());
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		if (markets != null && markets.length > 1) {
			for (int i = 0; i < markets.length; i++) {
				TextView tab = new TextView(getActivity());
				tab.setText(markets[i].getName());
				tab.setGravity(Gravity.CENTER);
				tab.setPadding(0, 20, 0, 20);
				final int index = i;
				tab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectMarket(index);
					}
				});
				tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		root.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		table = new TableLayoutGroup(getActivity());
		table.setHeaderColumn(columns());
		table.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {
			@Override
			public void onRowClick(TableLayoutGroup.RowData row, int position) {
				openRow(position);
			}
		});
		root.addView(table, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		updateTabs();
		changeLookFace(mLookFace);
		return rootView;
	}

	private void updateTabs() {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			((TextView) tabLayout.getChildAt(i)).setTextColor(i == currentMarket ? Color.RED : Color.GRAY);
		}
	}

	public final void selectMarket(int index) {
		if (markets == null || index < 0 || index >= markets.length) {
			return;
		}
		currentMarket = index;
		updateTabs();
		stocks.clear();
		if (table != null) {
			table.clearData();
		}
		refreshMarket();
	}

	protected final MarketVo getCurrentMarket() {
		return markets == null || markets.length == 0 ? null : markets[currentMarket];
	}

	/** Extra field bits asked with the quotes (FIELD_DDE, FIELD_MONEY), 0 for none. */
	protected int getExtraFields() {
		return 0;
	}

	/** Names of the extra values each record then carries, shown after 名称 最新 涨幅. */
	protected String[] getExtraColumns() {
		return (getExtraFields() & FIELD_DDE) != 0 ? DDE_COLUMNS
				: (getExtraFields() & FIELD_MONEY) != 0 ? MONEY_COLUMNS : new String[0];
	}

	private String[] columns() {
		String[] extra = getExtraColumns();
		if (extra.length == 0) {
			return COLUMNS;
		}
		String[] names = new String[3 + extra.length];
		System.arraycopy(COLUMNS, 0, names, 0, 3);
		System.arraycopy(extra, 0, names, 3, extra.length);
		return names;
	}

	/** The plate code of the list, "" for a whole market. */
	protected String getPlateCode() {
		return "";
	}

	/**
	 * 2955 function 104: field mask, market id, plate code, sort (0: change rate), descending,
	 * first row, row count.
	 */
	protected RequestPacket2 buildPacket() {
		RequestPacket2 packet = new RequestPacket2(2955);
		packet.writeInt(MarketManager.FUNC_MARKET_LIST);
		packet.writeInt(0x00008081 | getExtraFields());
		packet.writeInt(MarketManager.get().resolveId(getCurrentMarket()));
		packet.writeString(getPlateCode());
		packet.writeShort(0);
		packet.writeByte(1);
		packet.writeShort(0);
		packet.writeShort(PAGE_SIZE);
		MarketVo vo = getCurrentMarket();
		packet.label = "2955-104-" + (vo == null ? "" : vo.getName()) + getPlateCode();
		return packet;
	}

	/** Sends the list request now and keeps repeating it while the page is shown. */
	public void refreshMarket() {
		if (markets == null) {
			return;
		}
		RequestPacket2 packet = buildPacket();
		if (packet == null) {
			setAutoRequest(null);
			return;
		}
		listRequest = new BatchRequest(packet);
		registRequestListener(listRequest);
		sendRequest(listRequest);
		int interval = AppState.getInstance().refreshInterval;
		setAutoRequestPeriod((interval <= 0 ? 3 : interval) * 1000L);
		setAutoRequest(listRequest);
		if (isVisible() && getUserVisibleHint()) {
			startAutoRequestPeriod();
		}
	}

	/** Only the page in front of a pager asks; the others wait until they are shown. */
	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden() && getUserVisibleHint()) {
			refreshMarket();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed()) {
			refreshMarket();
		} else if (!isVisibleToUser) {
			stopAutoRequestPeriod();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		refreshMarket();
	}

	@Override
	public void show() {
		super.show();
		refreshMarket();
	}

	/** Reply: function, total, first row, count, then count 2955 records, each followed by its extra values (ints). */
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (request != listRequest || !(response instanceof ResponsePacket) || getActivity() == null) {
			return;
		}
		ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
		if (body == null || body.type != 2955 || body.data == null) {
			return;
		}
		PacketReader reader = new PacketReader(body.data);
		reader.readInt();
		reader.readInt();
		reader.readInt();
		int count = reader.readInt();
		List<SelfStock> list = new ArrayList<SelfStock>();
		List<int[]> values = new ArrayList<int[]>();
		int extraCount = getExtraColumns().length;
		for (int i = 0; i < count; i++) {
			SelfStock stock = new SelfStock();
			stock.decode(reader);
			list.add(stock);
			int[] v = new int[extraCount];
			for (int j = 0; j < extraCount; j++) {
				v[j] = reader.readInt();
			}
			values.add(v);
		}
		reader.close();
		extras.clear();
		extras.addAll(values);
		showStocks(list);
	}

	protected final void showStocks(List<SelfStock> list) {
		stocks.clear();
		stocks.addAll(list);
		List<TableLayoutGroup.RowData> rows = new ArrayList<TableLayoutGroup.RowData>();
		for (int i = 0; i < list.size(); i++) {
			SelfStock s = list.get(i);
			TableLayoutGroup.RowData row = new TableLayoutGroup.RowData();
			int color = s.getChange() > 0 ? Color.RED : (s.getChange() < 0 ? 0xFF00A000 : Color.GRAY);
			row.code = s.getCode();
			int[] v = i < extras.size() ? extras.get(i) : new int[0];
			if (v.length == 0) {
				row.values = new String[] { s.getName(), s.getSelfLatestPrice(), s.getSelfGrowthRate(),
						s.getSelfUpDown(), String.valueOf(s.getVolume()), String.valueOf(s.getAmount()) };
				row.colors = new int[] { Color.GRAY, color, color, color, Color.GRAY, Color.GRAY };
			} else {
				row.values = new String[3 + v.length];
				row.colors = new int[3 + v.length];
				row.values[0] = s.getName();
				row.values[1] = s.getSelfLatestPrice();
				row.values[2] = s.getSelfGrowthRate();
				row.colors[0] = Color.GRAY;
				row.colors[1] = color;
				row.colors[2] = color;
				boolean dde = (getExtraFields() & FIELD_DDE) != 0;
				for (int j = 0; j < v.length; j++) {
					row.values[3 + j] = dde ? SelfStock.formatPrice(v[j], 3) : String.valueOf(v[j]);
					row.colors[3 + j] = v[j] > 0 ? Color.RED : (v[j] < 0 ? 0xFF00A000 : Color.GRAY);
				}
			}
			rows.add(row);
		}
		if (table != null) {
			table.refreshData(rows, 0);
		}
	}

	/** A plate opens its stock list, a stock the quote screen paging through this list. */
	protected void openRow(int position) {
		if (position < 0 || position >= stocks.size()) {
			return;
		}
		SelfStock stock = stocks.get(position);
		if (stock.getCode().startsWith("BI")) {
			Bundle bundle = new Bundle();
			bundle.putString("code", stock.getCode());
			bundle.putParcelable("market_vo", new MarketVo(stock.getName(), false, false, -1));
			Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			return;
		}
		Vector<StockVo> list = new Vector<StockVo>();
		for (SelfStock s : stocks) {
			list.add(new StockVo(s.getName(), s.getCode(), s.getType(), s.isLoan(), s.getSelfLatestPrice(),
					s.getSelfGrowthRate(), s.getSelfUpDown()));
		}
		StockNavigator.openStock(getActivity(), list, position, null);
	}

	@Override
	public void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		if (rootView != null && lookFace != null) {
			rootView.setBackgroundColor(lookFace == LookFace.WHITE ? Color.WHITE : 0xFF1E1F23);
			if (table != null) {
				table.changeLookFace(lookFace);
			}
		}
	}
}
