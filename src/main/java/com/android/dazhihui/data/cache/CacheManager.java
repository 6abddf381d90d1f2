/*
 * Keeps Gson JSON text in files under "dzh_cache" in the app's cache directory. The one instance
 * is built from the application context on the first call, so later context arguments are ignored.
 * Every '/' in a key becomes '_', so "a/b" is stored as the single file "a_b". load gives null for
 * a missing file, a read error or text Gson rejects. loadNews reads the text once for its
 * callback, then again through load, so the callback's text and the returned object come from two
 * separate reads.
 */
package com.android.dazhihui.data.cache;

import android.content.Context;

import com.android.dazhihui.ui.model.stock.StockNewsVo;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps objects as JSON files in the app's cache directory, one file per key (within an
 * optional sub directory), so screens can show the last data while offline.
 */
public final class CacheManager {
	private static CacheManager instance;
	private final File root;
	private final Gson gson = new Gson();

	private CacheManager(Context context) {
		root = new File(context.getCacheDir(), "dzh_cache");
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context.getApplicationContext());
		}
		return instance;
	}

	private File file(String key, String dir) {
		File folder = dir == null ? root : new File(root, dir);
		// Runs on reads too, so a lookup can create an empty folder; its result is not checked.
		folder.mkdirs();
		return new File(folder, key.replace('/', '_'));
	}

	private synchronized void writeText(String key, String dir, String text) {
		try {
			FileOutputStream out = new FileOutputStream(file(key, dir));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Functions.logError();
		}
	}

	private synchronized String readText(String key, String dir) {
		File f = file(key, dir);
		if (!f.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			// The buffer is sized from the file length, and n counts the bytes actually read. If
			// the file ends early, only those bytes are decoded: a 10-byte file read as 6 then 4
			// gives n = 10.
			byte[] data = new byte[(int) f.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			in.close();
			return new String(data, 0, n, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public void save(String key, String dir, Object value) {
		writeText(key, dir, gson.toJson(value));
	}

	/** The object stored under key, or null. */
	public <T> T load(String key, String dir, TypeToken<T> type) {
		String text = readText(key, dir);
		if (text == null) {
			return null;
		}
		try {
			// Gson signals bad JSON with RuntimeException subclasses, so malformed text returns
			// null, the same as a missing entry.
			return gson.fromJson(text, type.getType());
		} catch (RuntimeException e) {
			return null;
		}
	}

	public void saveNews(String code, String dir, StockNewsVo news) {
		save(code, dir, news);
	}

	/** The cached news of the stock; the callback gets the stored text, or a failure. */
	public StockNewsVo loadNews(String code, String dir, StockDiskCallback callback) {
		String text = readText(code, dir);
		if (text == null) {
			if (callback != null) {
				callback.onFail(code);
			}
			return null;
		}
		if (callback != null) {
			callback.onLoad(code, text);
		}
		// The anonymous subclass carries StockNewsVo as the type Gson builds.
		return load(code, dir, new TypeToken<StockNewsVo>() {
		});
	}
}
