package com.android.dazhihui.ui.model.stock;

import android.os.Bundle;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.MarketBrowserFragment;
import com.android.dazhihui.ui.screen.stock.MarketFundFragment;
import com.android.dazhihui.ui.screen.stock.MarketListScreenFragment;
import com.android.dazhihui.ui.screen.stock.MarketMoreFragment;
import com.android.dazhihui.ui.screen.stock.SelfStockHomeFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketGlobalFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSFragment;

import com.android.dazhihui.util.Functions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The table of markets (name to id) the market list pages ask the quote server for, and the page
 * each market menu item opens. sendMarketType refreshes the table with 2955 function 105.
 */
public class MarketManager implements ResponseListener {
	/** 2955 function: market list rows */
	public static final int FUNC_MARKET_LIST = 104;
	/** 2955 function: market table */
	public static final int FUNC_MARKET_TYPE = 105;
	/** 2955 function: quotes of given codes (自选) */
	public static final int FUNC_SELF = 107;

	public static final int MARKET_HS_A = 1;
	public static final int MARKET_SH_A = 2;
	public static final int MARKET_SZ_A = 3;
	public static final int MARKET_CYB = 4;
	public static final int MARKET_ZXB = 5;
	public static final int MARKET_HS_B = 6;
	public static final int MARKET_INDEX = 7;
	public static final int MARKET_INDUSTRY = 8;
	public static final int MARKET_CONCEPT = 9;
	public static final int MARKET_AREA = 10;
	public static final int MARKET_HK = 11;
	public static final int MARKET_US = 12;
	public static final int MARKET_GLOBAL = 13;
	public static final int MARKET_GRADED_FUND = 14;
	public static final int MARKET_HLT = 15;
	public static final int MARKET_FUND = 16;

	private static final String[] DEFAULT_NAMES = { "沪深A股", "上证A股", "深证A股", "创业板", "中小板", "沪深B股", "股指",
			"行业板块", "概念板块", "地区板块", "港股", "美股", "全球指数", "分级基金", "沪伦通", "基金" };

	private static MarketManager instance;

	private final Map<String, Integer> markets = new LinkedHashMap<String, Integer>();
	private BatchRequest typeRequest;

	private MarketManager() {
		for (int i = 0; i < DEFAULT_NAMES.length; i++) {
			markets.put(DEFAULT_NAMES[i], i + 1);
		}
	}

	public static synchronized MarketManager get() {
		if (instance == null) {
			instance = new MarketManager();
		}
		return instance;
	}

	/** The id of a market name, -1 when unknown. */
	public final synchronized int getMarketId(String name) {
		Integer id = name == null ? null : markets.get(name);
		return id == null ? -1 : id;
	}

	public final synchronized MarketVo getMarketVoByName(String name) {
		return new MarketVo(name, false, false, getMarketId(name));
	}

	public final synchronized MarketVo getMarketVoById(int id) {
		for (Map.Entry<String, Integer> e : markets.entrySet()) {
			if (e.getValue() == id) {
				return new MarketVo(e.getKey(), false, false, id);
			}
		}
		return null;
	}

	/** The market id a MarketVo stands for: its own id, else the one of its name. */
	public final int resolveId(MarketVo vo) {
		if (vo == null) {
			return -1;
		}
		return vo.getId() >= 0 ? vo.getId() : getMarketId(vo.getName());
	}

	/**
	 * The page of a market menu item: type "1" a market page by id (1 综合 2 沪深 3 板块 4 指数 5 全球
	 * 6 美股 7 港股 8 其他 9 自选 10 基金), types "2" and "3" the item's link, anything else the market
	 * list of the item's name.
	 */
	public final BaseFragment createFragmentByMarketType(MarketMenuVo.MenuItem item) {
		if ("1".equals(item.getType())) {
			switch (item.getId()) {
			case 1:
				return new MarketHSPlateFragment();
			case 2:
				return new MarketHSFragment();
			case 3:
				return new MarketPlateFragment();
			case 4:
				return new MarketIndexFragment();
			case 5:
				return new MarketGlobalFragment();
			case 6:
				return new MarketUSFragment();
			case 7:
				return new MarketHKFragment();
			case 8:
				return new MarketMoreFragment();
			case 9:
				return new SelfStockHomeFragment();
			case 10:
				return new MarketFundFragment();
			default:
				break;
			}
		} else if (("2".equals(item.getType()) || "3".equals(item.getType())) && item.getUrlPath() != null) {
			Bundle bundle = new Bundle();
			bundle.putString("nexturl", item.getUrlPath());
			bundle.putString("names", item.getName());
			bundle.putBoolean("ISSHOWTITLE", false);
			return MarketBrowserFragment.newInstance2(bundle);
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("market_vo", getMarketVoByName(item.getName()));
		return MarketListScreenFragment.newInstance(bundle);
	}

	/** Records a market page action by its name (with the json given) for the statistics upload. */
	public final void setStatisticsUserAction(String json, String action) {
		Functions.recordEvent(json == null || json.length() == 0 ? "{\"name\":\"" + action + "\"}" : json, 0);
	}

	/** Asks the quote server for its market table (id and name of each market). */
	public final void sendMarketType() {
		RequestPacket2 packet = new RequestPacket2(2955);
		packet.writeInt(FUNC_MARKET_TYPE);
		packet.label = "2955-105-市场类型";
		typeRequest = new BatchRequest(packet);
		typeRequest.setSendType(BatchRequest.SendType.TYPE_LOGIN);
		typeRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(typeRequest);
	}

	/** Reply: function, count, then id (int) and name (string) per market. */
	@Override
	public void handleResponse(Request request, Response response) {
		if (request != typeRequest || !(response instanceof ResponsePacket)) {
			return;
		}
		ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
		if (body == null || body.type != 2955 || body.data == null) {
			return;
		}
		PacketReader reader = new PacketReader(body.data);
		if (reader.readInt() != FUNC_MARKET_TYPE) {
			return;
		}
		int count = reader.readInt();
		synchronized (this) {
			for (int i = 0; i < count; i++) {
				int id = reader.readInt();
				String name = reader.readString();
				markets.put(name, id);
			}
		}
		reader.close();
	}

	@Override
	public void handleTimeout(Request request) {
	}

	@Override
	public void netException(Request request, Exception exception) {
	}
}
