/*
 * Supplies a single own-stock market to MarketBaseFragment. It also builds that market's 2955
 * request from the own-stock codes held by the SelfSelectedStockManager singleton.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;

import java.util.Vector;

/**
 * The own stocks as a market table (自选 tab of the market page, and the landscape own-stock
 * screen): 2955 function 107 for the own codes.
 */
public class SelfStockHomeFragment extends MarketBaseFragment {

	@Override
	protected MarketVo[] getMarkets() {
		return new MarketVo[] { new MarketVo("自选", false, false, -1) };
	}

	@Override
	protected RequestPacket2 buildPacket() {
		SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
		Vector<String> codes = manager.getSelfStockCodeVector(0, manager.getSelfStockVectorSize() - 1);
		// With no own stocks, the table is emptied at once and null is returned instead of a
		// packet.
		if (codes.isEmpty()) {
			showStocks(new Vector<SelfStock>());
			return null;
		}
		RequestPacket2 packet = new RequestPacket2(2955);
		packet.writeInt(MarketManager.FUNC_SELF);
		// Adds the fields from getExtraFields to the base mask.
		packet.writeInt(0x00008081 | getExtraFields());
		packet.setCodes(codes);
		packet.label = "2955-107-自选表";
		return packet;
	}

	/**
	 * Public entry point for refreshing the table from outside; it delegates to refreshMarket.
	 */
	public final void refreshStocks() {
		refreshMarket();
	}
}
