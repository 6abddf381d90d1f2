/*
 * Two-line title: the name line is rebuilt from the stored name, code and margin mark whenever any
 * of them changes, and the price line shows text passed in ready-made. Price line visibility
 * follows showPrice, set by setShowPrice and re-applied on every setPriceInfo.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 个股页标题: 名称和代码(可融资融券时带"融"), 下一行为现价、涨跌幅、涨跌额。
 */
public class StockChartHeaderTitleView extends LinearLayout {
	private final TextView nameView, priceView;
	/**
	 * Kept so that setHasRong can rebuild the name line without being given name and code again.
	 */
	private String name = "", code = "";
	private boolean hasRong, showPrice;

	public StockChartHeaderTitleView(Context context) {
		this(context, null);
	}

	public StockChartHeaderTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		nameView = new TextView(context);
		nameView.setTextColor(Color.WHITE);
		nameView.setTextSize(16);
		addView(nameView);
		priceView = new TextView(context);
		priceView.setTextSize(12);
		priceView.setVisibility(GONE);
		addView(priceView);
	}

	public void setNameAndCode(String name, String code) {
		this.name = name == null ? "" : name;
		this.code = code == null ? "" : code;
		showName();
	}

	/** 可融资融券时名称后带"融" */
	public void setHasRong(boolean hasRong) {
		this.hasRong = hasRong;
		showName();
	}

	public void setShowPrice(boolean show) {
		showPrice = show;
		priceView.setVisibility(show ? VISIBLE : GONE);
	}

	/** 现价、涨跌幅、涨跌额, 颜色随涨跌 */
	public void setPriceInfo(String price, String rate, String change) {
		priceView.setText(price + "  " + rate + "  " + change);
		// The colour is chosen from the rate text's first character: a leading "+" is red, a
		// leading "-" green, and anything else white.
		priceView.setTextColor(rate.startsWith("+") ? PriceFormatter.COLOR_UP
				: rate.startsWith("-") ? PriceFormatter.COLOR_DOWN : Color.WHITE);
		// Re-applied here so new price text never shows while setShowPrice(false) is in force.
		priceView.setVisibility(showPrice ? VISIBLE : GONE);
	}

	private void showName() {
		// The margin mark is appended after a space, for example "Name(600000) " followed by the
		// mark.
		nameView.setText(name + "(" + code + ")" + (hasRong ? " \u878d" : ""));
	}
}
