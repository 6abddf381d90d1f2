package com.android.dazhihui.util;

import java.util.Locale;

/**
 * Quote colours (rise red, fall green, level grey) and the text of quote values. Quote values
 * come as whole numbers with a given count of decimals; rates in hundredths of a percent.
 */
public final class ColorUtils {
	public static final int COLOR_UP = 0xFFFF4444;
	public static final int COLOR_DOWN = 0xFF00B050;
	public static final int COLOR_LEVEL = 0xFF999999;

	private ColorUtils() {
	}

	private static int color(double diff) {
		return diff > 0 ? COLOR_UP : diff < 0 ? COLOR_DOWN : COLOR_LEVEL;
	}

	/** Colour of a price against the reference price. */
	public static int getColor(String price, String reference) {
		double p = NumberUtils.parseDouble(price);
		return p == 0 ? COLOR_LEVEL : color(p - NumberUtils.parseDouble(reference));
	}

	/** Colour of a rate given as 10000 plus hundredths of a percent. */
	public static int getRateColor(int rate) {
		return color(rate - 10000);
	}

	public static int getDiffColor(double diff) {
		return color(diff);
	}

	/** 123456 with 2 decimals gives "1234.56"; 0 gives "--". */
	public static String formatPrice(int value, int decimals) {
		if (value == 0) {
			return "--";
		}
		return formatDecimal(value / Math.pow(10, decimals), decimals);
	}

	/** Rate in hundredths of a percent: 123 gives "1.23", -80 gives "-0.80"; a "--" price gives "--". */
	public static String formatRate(int rate, String price) {
		if ("--".equals(price)) {
			return "--";
		}
		return formatDecimal(rate / 100.0, 2);
	}

	/** The rate with its sign and percent mark: 125 gives "+1.25%". */
	public static String formatSignedRate(int rate, String price) {
		String text = formatRate(rate, price);
		return "--".equals(text) ? text : (rate > 0 ? "+" : "") + text + "%";
	}

	/** Turnover in hundredths of a percent: 256 gives "2.56". */
	public static String formatTurnover(int value) {
		return formatDecimal(value / 100.0, 2);
	}

	/** Part of the whole as a percent: 1 of 4 gives "25.00%". */
	public static String formatRatio(int part, int whole) {
		return whole == 0 ? "--" : formatDecimal(part * 100.0 / whole, 2) + "%";
	}

	/** Signed change between two values with a given count of decimals: 22340 after 22260 with 4 gives "+0.0080". */
	public static String formatDiff(int value, int previous, int decimals) {
		int diff = value - previous;
		return (diff > 0 ? "+" : "") + formatDecimal(diff / Math.pow(10, decimals), decimals);
	}

	public static String formatDecimal(double value, int decimals) {
		return String.format(Locale.US, "%." + decimals + "f", value);
	}

	/** Money with thousands separators: 1234567 gives "1,234,567". */
	public static String formatMoney(long amount) {
		return String.format(Locale.US, "%,d", amount);
	}

	public static String formatDateTime(int year, int month, int day, int hour, int minute, int second) {
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}
}
