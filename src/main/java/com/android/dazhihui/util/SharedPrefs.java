/*
 * Wraps the single preferences file "dzh_prefs", which the whole process shares through a lazily
 * made singleton. Each write is committed before the call returns. Lists go through put and
 * getList: put serializes a copy as an ArrayList into Base64 text, and getList decodes that text
 * back into a list.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Named values in the app's shared preferences: text, switches and lists of serializable items
 * (kept as Base64 of their serialized form).
 */
public final class SharedPrefs {
	private static SharedPrefs instance;
	public final SharedPreferences preferences;

	private SharedPrefs(Context context) {
		// Using the application context keeps the singleton from holding on to an activity.
		preferences = context.getApplicationContext().getSharedPreferences("dzh_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context builds the instance, and any later context is ignored.
	 */
	public static synchronized SharedPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPrefs(context);
		}
		return instance;
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean fallback) {
		return preferences.getBoolean(key, fallback);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/** Stores text, a switch or a list of serializable items. */
	public void put(String key, Object value) {
		// Tested before Serializable because Boolean is Serializable too and would otherwise be
		// stored as the text "true".
		if (value instanceof Boolean) {
			putBoolean(key, (Boolean) value);
		} else if (value instanceof List) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				// Every element must be Serializable, or writeObject throws and nothing is stored.
				out.writeObject(new ArrayList<Object>((List<?>) value));
				out.close();
				putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
			} catch (Exception e) {
				Functions.logError();
			}
		} else if (value instanceof Serializable || value == null) {
			// Other Serializable values are kept as their toString text. Null removes the key,
			// which getString then reads as "". Any other value is not stored at all.
			putString(key, value == null ? null : value.toString());
		}
	}

	/** The list stored under key; empty when there is none. */
	@SuppressWarnings("rawtypes")
	public List getList(String key) {
		String text = preferences.getString(key, null);
		if (text != null && text.length() > 0) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
				Object list = in.readObject();
				in.close();
				return (List) list;
			} catch (Exception e) {
				Functions.logError();
			}
		}
		return new ArrayList<Object>();
	}
}
