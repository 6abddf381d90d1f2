/*
 * Tracks red-dot marks for advertised items. flags holds in memory the ids each type currently
 * advertises, while read state is stored in SharedPreferences under "type:id" keys and survives
 * restarts. A type counts as unread while any of its flagged ids is not marked read. putFlag,
 * markRead and addListener check that state, and markTypeRead clears it outright; all four call
 * onShow or onClear on the listeners registered for that type.
 */
package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Red-dot marks of advertised items. A page puts a flag (type + id) for each item it advertises;
 * listeners of that type are told to show their mark while a flag of the type is unread, and to
 * clear it when the type is marked read. What was read is kept across runs.
 */
public class AdManager {
	/** 行情菜单项的类型 */
	public static final int TYPE_MARKET_MENU = 15;

	private static AdManager instance;

	private final Map<Integer, Set<String>> flags = new HashMap<Integer, Set<String>>();
	private final List<AdListener> listeners = new ArrayList<AdListener>();

	/** 某一类型红点的监听 */
	public abstract static class AdListener {
		public final int type;

		public AdListener(int type) {
			this.type = type;
		}

		public abstract void onShow();

		public abstract void onClear();
	}

	private AdManager() {
	}

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return DzhApplication.getAppContext().getSharedPreferences("AdManager", Context.MODE_PRIVATE);
	}

	/**
	 * E.g. type 15 and id "abc" give "15:abc".
	 */
	private static String key(int type, String id) {
		return type + ":" + id;
	}

	public static boolean isRead(int type, String id) {
		return prefs().getBoolean(key(type, id), false);
	}

	public static boolean isShown(int type, String key) {
		return isRead(type, key);
	}

	/** 行情菜单项已展示 */
	public static void markShown(String key) {
		getInstance().markRead(TYPE_MARKET_MENU, key);
	}

	public void addListener(AdListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
			// A new listener is told at once if its type already has an unread flag.
			if (hasUnread(listener.type)) {
				listener.onShow();
			}
		}
	}

	public void removeListener(AdListener listener) {
		listeners.remove(listener);
	}

	/** 登记一个广告项；未读时通知该类型的监听显示红点 */
	public void putFlag(int type, String id) {
		Set<String> ids = flags.get(type);
		if (ids == null) {
			ids = new HashSet<String>();
			flags.put(type, ids);
		}
		ids.add(id);
		// Fires onShow on every call with an unread id, even when the id was already flagged.
		if (!isRead(type, id)) {
			notifyListeners(type, true);
		}
	}

	public void markRead(int type, String id) {
		// commit writes synchronously, so the hasUnread check below already sees this id as read.
		prefs().edit().putBoolean(key(type, id), true).commit();
		// The mark is only cleared once no flagged id of the type is left unread.
		if (!hasUnread(type)) {
			notifyListeners(type, false);
		}
	}

	/** 该类型全部已读，清除红点 */
	public void markTypeRead(int type) {
		Set<String> ids = flags.get(type);
		if (ids != null) {
			SharedPreferences.Editor editor = prefs().edit();
			for (String id : ids) {
				editor.putBoolean(key(type, id), true);
			}
			editor.commit();
		}
		// Listeners are cleared even when no flags of the type were put.
		notifyListeners(type, false);
	}

	private boolean hasUnread(int type) {
		Set<String> ids = flags.get(type);
		if (ids != null) {
			for (String id : ids) {
				if (!isRead(type, id)) {
					return true;
				}
			}
		}
		return false;
	}

	private void notifyListeners(int type, boolean show) {
		// Iterates over a copy so a listener may add or remove listeners from within its callback.
		for (AdListener listener : new ArrayList<AdListener>(listeners)) {
			if (listener.type == type) {
				if (show) {
					listener.onShow();
				} else {
					listener.onClear();
				}
			}
		}
	}
}
