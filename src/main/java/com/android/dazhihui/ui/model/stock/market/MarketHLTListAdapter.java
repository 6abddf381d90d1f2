/*
 * Shows MarketStockVo rows in four columns, adding the getHsl text to the base three; the base
 * getView builds four cells for it and will not reuse a view with another cell count.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;

import java.util.List;

/**
 * 沪伦通 CDR 列表: 名称、最新、涨幅、换手率。
 */
public class MarketHLTListAdapter extends MarketListAdapter {

	public MarketHLTListAdapter(List<?> data, Context context, Callback callback) {
		super(data, context, callback);
	}

	@Override
	protected String[] getTexts(int position) {
		MarketStockVo vo = (MarketStockVo) data.get(position);
		return new String[] { vo.getStockName() + "\n" + vo.getStockCode(), vo.getZx(), vo.getZf(), vo.getHsl() };
	}
}
