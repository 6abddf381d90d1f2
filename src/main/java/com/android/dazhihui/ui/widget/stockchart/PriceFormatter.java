/*
 * Static helpers that turn scaled integer prices into text and pick the rise, fall or level colour
 * from a price and the previous close.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.graphics.Color;

import java.math.BigDecimal;

/**
 * 行情价格文字和颜色。价格是放大 10^decimalPlaces 倍的整数, 如 2 位小数时 1234 表示 12.34。
 */
public final class PriceFormatter {
	/** 涨、跌、平的颜色 */
	public static final int COLOR_UP = 0xFFEF3939, COLOR_DOWN = 0xFF4CA92A, COLOR_EVEN = Color.GRAY;

	private PriceFormatter() {
	}

	public static String formatPrice(int price, int decimalPlaces) {
		return BigDecimal.valueOf(price, decimalPlaces).toPlainString();
	}

	/** 涨跌额, 上涨带 "+" */
	public static String formatChange(int price, int prevClose, int decimalPlaces) {
		String s = formatPrice(price - prevClose, decimalPlaces);
		// A fall keeps the minus sign from BigDecimal; no change has no sign.
		return price > prevClose ? "+" + s : s;
	}

	/** 涨跌幅(百分数, 两位小数, 不带 "%"), 昨收为 0 时为 "--" */
	public static String formatChangeRate(int price, int prevClose) {
		if (prevClose == 0) {
			return "--";
		}
		// Cast to long before multiplying to avoid int overflow; 1050 against 1000 gives 50 *
		// 10000 / 1000 = 500, shown "5.00", and the division truncates toward zero.
		return BigDecimal.valueOf((long) (price - prevClose) * 10000L / prevClose, 2).toPlainString();
	}

	/** 高于昨收红, 低于绿, 持平灰 */
	public static int getPriceColor(int price, int prevClose) {
		if (price > prevClose) {
			return COLOR_UP;
		}
		return price < prevClose ? COLOR_DOWN : COLOR_EVEN;
	}
}
