package com.android.dazhihui.data.cache;

/**
 * Told the outcome of reading a cached entry from disk.
 */
public interface StockDiskCallback {
	void onLoad(String key, String value);

	void onFail(String key);
}
