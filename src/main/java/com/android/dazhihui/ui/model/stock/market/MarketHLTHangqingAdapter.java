/*
 * Shows one MarketStockVo per row, its first column stacking name, code and one extra line for
 * each entry of its 3214 list. The price and change columns and the row colour come from
 * MarketStockVo through the base adapter.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;

import com.android.dazhihui.ui.model.stock.Stock3214Vo;
import com.android.dazhihui.util.ColorUtils;

import java.util.List;

/**
 * 行情联动: 每只 CDR 一行(名称、最新、涨幅), 其下列出 3214 关联证券及联动系数。
 */
public class MarketHLTHangqingAdapter extends MarketListAdapter {

	public MarketHLTHangqingAdapter(List<?> data, Context context, Callback callback) {
		super(data, context, callback);
	}

	@Override
	protected String[] getTexts(int position) {
		MarketStockVo vo = (MarketStockVo) data.get(position);
		StringBuilder related = new StringBuilder();
		for (Stock3214Vo r : vo.get3214List()) {
			String price = ColorUtils.formatPrice(r.latestPrice, r.decLen);
			// Same scaled ratio as the base list: latest 1050 against close 1000 gives 500, and a
			// zero close gives 0.
			int rate = r.closePrice == 0 ? 0 : (int) ((long) (r.latestPrice - r.closePrice) * 10000 / r.closePrice);
			// Each related entry adds name, price, signed change and linkage at three decimals on
			// its own line; an empty list leaves only name and code.
			related.append('\n').append(r.name).append(' ').append(price).append(' ')
					.append(ColorUtils.formatSignedRate(rate, price)).append(' ').append(ColorUtils.formatPrice(r.linkage, 3));
		}
		return new String[] { vo.getStockName() + "\n" + vo.getStockCode() + related, vo.getZx(), vo.getZf() };
	}
}
