package com.android.dazhihui.util;

import com.android.dazhihui.ui.screen.BaseActivity;

import java.net.URLEncoder;
import java.util.Random;

/**
 * Text helpers for web parameters, counts and times.
 */
public final class NumberUtils2 {
	private static final Random RANDOM = new Random();

	private NumberUtils2() {
	}

	/** URL-encodes the text as UTF-8. */
	public static String encode(String text) {
		try {
			return URLEncoder.encode(Functions.nonNull(text), "UTF-8");
		} catch (Exception e) {
			return Functions.nonNull(text);
		}
	}

	/** A count without its decimals: "1000.00" gives "1000". */
	public static String format(String count) {
		String text = Functions.nonNull(count).trim();
		int dot = text.indexOf('.');
		return dot >= 0 ? text.substring(0, dot) : text;
	}

	/** "20240105093000" as "2024-01-05 09:30"; other text as it is. */
	public static String formatTime(String time) {
		String t = Functions.nonNull(time).trim();
		if (t.length() >= 12 && android.text.TextUtils.isDigitsOnly(t)) {
			return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12);
		}
		return t;
	}

	/** Eight random digits. */
	public static String randomNumber() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	/** True when the activity is on line. */
	public static boolean check(BaseActivity activity) {
		return Functions.isNetworkConnected(activity);
	}
}
