package com.android.dazhihui.util;

import android.graphics.Paint;

import java.text.DecimalFormat;

/**
 * Number parsing and formatting for input fields and table values.
 */
public final class NumberUtils {
	private NumberUtils() {
	}

	/** The number in the text; 0 when there is none. */
	public static double parseDouble(String text) {
		try {
			return Double.parseDouble(Functions.nonNull(text).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The whole number in the text ("12.7" gives 12); 0 when there is none. */
	public static int parseInt(String text) {
		try {
			return Integer.parseInt(Functions.nonNull(text).trim());
		} catch (NumberFormatException e) {
			return (int) parseDouble(text);
		}
	}

	/** The value in a DecimalFormat pattern such as "0.00". */
	public static String format(double value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}

	/** Width in pixels of the text drawn at that size. */
	public static int getTextWidth(String text, float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		return (int) Math.ceil(paint.measureText(Functions.nonNull(text)));
	}
}
