package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;

import java.util.Random;

/**
 * Reads text files packed in the app's assets and picks one of several servers.
 */
public final class AssetReader {
	private static final Random RANDOM = new Random();

	private AssetReader() {
	}

	/** The asset's text; "" when it is missing. */
	public static String read(String name) {
		try {
			return Functions.readStream(DzhApplication.getAppContext().getAssets().open(name));
		} catch (Exception e) {
			return "";
		}
	}

	/** One of the items, chosen at random; "" for none. */
	public static String select(String[] items) {
		return items == null || items.length == 0 ? "" : items[RANDOM.nextInt(items.length)];
	}
}
