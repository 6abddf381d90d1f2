/*
 * Shows Stock3213Vo rows in four columns: name over base name, the DR price and base price at the
 * row's decimals, and the premium rate. The rate arrives already scaled, and the row colour
 * follows its value rather than a price difference.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.content.Context;
import android.widget.BaseAdapter;

import com.android.dazhihui.ui.model.stock.Stock3213Vo;
import com.android.dazhihui.util.ColorUtils;

import java.util.List;

/**
 * CDR/GDR 比对(3213): 名称、DR 报价、基础价、溢价率。
 */
public class MarketHLTbiduiAdapter extends MarketListAdapter {

	public MarketHLTbiduiAdapter(List<?> data, Context context, Callback callback) {
		super(data, context, callback);
	}

	/**
	 * Swaps the rows and refreshes the adapter passed in, which may be a wrapping one.
	 */
	public void setData3213(List<Stock3213Vo> list, BaseAdapter adapter) {
		setData(list, adapter);
	}

	@Override
	protected String[] getTexts(int position) {
		Stock3213Vo vo = (Stock3213Vo) data.get(position);
		return new String[] { vo.name + "\n" + vo.baseName, ColorUtils.formatPrice(vo.drPrice, vo.decLen),
				ColorUtils.formatPrice(vo.basePrice, vo.decLen), ColorUtils.formatSignedRate(vo.premiumRate, "") };
	}

	@Override
	protected int getColor(int position) {
		return ColorUtils.getDiffColor(((Stock3213Vo) data.get(position)).premiumRate);
	}
}
