/*
 * Wraps one private SharedPreferences file. Without a context, every read returns its default and
 * every write or clear does nothing, so callers need no null checks of their own.
 */
package com.drateto.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** One SharedPreferences file of the SDK. editor is null without a context. */
public class KeyValueStore {
    private final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public KeyValueStore(Context context, String name) {
        prefs = context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs == null ? null : prefs.edit();
    }

    public String getString(String key, String defValue) {
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        if (editor != null) {
            // commit writes to storage before returning, so a later read sees the value even if
            // the process ends right after.
            editor.putString(key, value).commit();
        }
    }

    public void clear() {
        if (editor != null) {
            editor.clear().commit();
        }
    }
}
