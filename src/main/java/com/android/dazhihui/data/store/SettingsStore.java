/*
 * Wraps the private preferences file "dzh_settings" in one instance, created on first call from
 * the application context. Getters read the preferences directly, so values put but not yet
 * committed are not visible to them. All put calls share one editor made on first use. commit
 * writes that batch and drops the editor, so the next put starts a new batch. String arrays are
 * kept as JSON array text.
 */
package com.android.dazhihui.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's settings: named values kept in one preferences file. Changes are collected and
 * written by commit().
 */
public final class SettingsStore {
	private static SettingsStore instance;
	private final SharedPreferences preferences;
	/**
	 * Null whenever no changes are waiting.
	 */
	private SharedPreferences.Editor editor;

	private SettingsStore(Context context) {
		preferences = context.getSharedPreferences("dzh_settings", Context.MODE_PRIVATE);
	}

	public static synchronized SettingsStore getInstance() {
		if (instance == null) {
			instance = new SettingsStore(DzhApplication.getAppContext());
		}
		return instance;
	}

	private SharedPreferences.Editor edit() {
		if (editor == null) {
			editor = preferences.edit();
		}
		return editor;
	}

	public String getString(String key) {
		// A missing key reads as an empty string, not null.
		return preferences.getString(key, "");
	}

	public int getInt(String key, int fallback) {
		return preferences.getInt(key, fallback);
	}

	public boolean getBoolean(String key, boolean fallback) {
		return preferences.getBoolean(key, fallback);
	}

	public String[] getStrings(String key) {
		String json = preferences.getString(key, null);
		if (json == null) {
			// A missing key and malformed text both give an empty array, never null.
			return new String[0];
		}
		try {
			JSONArray array = new JSONArray(json);
			String[] values = new String[array.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = array.getString(i);
			}
			return values;
		} catch (JSONException e) {
			return new String[0];
		}
	}

	public void putString(String key, String value) {
		edit().putString(key, value);
	}

	public void putInt(String key, int value) {
		edit().putInt(key, value);
	}

	public void put(String key, boolean value) {
		edit().putBoolean(key, value);
	}

	public void put(String key, long value) {
		edit().putLong(key, value);
	}

	public void put(String key, String value) {
		edit().putString(key, value);
	}

	public void putStrings(String key, String[] values) {
		JSONArray array = new JSONArray();
		for (String value : values) {
			array.put(value);
		}
		edit().putString(key, array.toString());
	}

	public synchronized void commit() {
		if (editor != null) {
			// SharedPreferences.commit writes to storage before returning, on the calling thread.
			editor.commit();
			editor = null;
		}
	}
}
