/*
 * Shows Stock3215Vo rows in the three-column market list: name over code, latest price, and the
 * change against the close price. It fills only the text and colour hooks, and MarketListAdapter
 * builds the row views and reports clicks.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.widget.BaseAdapter;

import com.android.dazhihui.ui.model.stock.Stock3215Vo;
import com.android.dazhihui.util.ColorUtils;

import java.util.List;

/**
 * 基础券(3215, 沪市股/伦敦股): 名称、最新、涨幅。
 */
public class MarketHLTBaseAdapter extends MarketListAdapter {

	public MarketHLTBaseAdapter(List<?> data, Context context, Callback callback) {
		super(data, context, callback);
	}

	/**
	 * Swaps in the rows and notifies the adapter passed in rather than this one, so a wrapping
	 * list can refresh; a null adapter throws.
	 */
	public void setData3215(List<Stock3215Vo> list, BaseAdapter adapter) {
		setData(list, adapter);
	}

	@Override
	protected String[] getTexts(int position) {
		Stock3215Vo vo = (Stock3215Vo) data.get(position);
		String price = ColorUtils.formatPrice(vo.latestPrice, vo.decLen);
		// Change ratio scaled by 10000, multiplied in long so the product cannot overflow int, and
		// 0 when the close is zero instead of dividing by zero. Example: latest 1050, close 1000
		// gives 50 * 10000 / 1000 = 500.
		int rate = vo.closePrice == 0 ? 0 : (int) ((long) (vo.latestPrice - vo.closePrice) * 10000 / vo.closePrice);
		return new String[] { vo.name + "\n" + vo.code, price, ColorUtils.formatSignedRate(rate, price) };
	}

	@Override
	protected int getColor(int position) {
		Stock3215Vo vo = (Stock3215Vo) data.get(position);
		// A zero latest price takes the level colour whatever the close is.
		return vo.latestPrice == 0 ? ColorUtils.COLOR_LEVEL : ColorUtils.getDiffColor(vo.latestPrice - vo.closePrice);
	}
}
