/*
 * Parses the news tab list from JSON text and remembers when it was fetched, so callers can use
 * isSameDay to tell whether they hold today's copy. Each decode call replaces version and the tab
 * list; time moves only for fresh data.
 */
package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The news tabs the server lists: {"header":{"vs":..},"data":[{navigationname, navigationtype,
 * linkurl, countid, menuflag}, ...]}. time is when it was fetched.
 */
public class NewsTitleVo {
	private String version = "";
	private List<NewsTitleItem> newsTitleList = new ArrayList<NewsTitleItem>();
	/**
	 * Stays 0 until a fresh decode, which makes isSameDay false because epoch time falls on
	 * another day.
	 */
	private long time;

	/** Reads the JSON; fresh marks it as fetched now. */
	public final void decode(String json, boolean fresh) throws JSONException {
		JSONObject root = new JSONObject(json);
		JSONObject header = root.optJSONObject("header");
		// The version comes from header.vs, else from a top-level vs, else it is the empty string.
		version = header != null ? header.optString("vs", "") : root.optString("vs", "");
		JSONArray data = root.optJSONArray("data");
		List<NewsTitleItem> list = new ArrayList<NewsTitleItem>();
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				// A non-object element throws JSONException here; by then version is already
				// replaced, while newsTitleList keeps its old value.
				JSONObject o = data.getJSONObject(i);
				NewsTitleItem item = new NewsTitleItem();
				item.navigationname = o.optString("navigationname");
				// Missing numeric fields read as 0 and missing strings as empty.
				item.navigationtype = o.optInt("navigationtype");
				item.linkurl = o.optString("linkurl");
				item.countid = o.optInt("countid");
				item.menuflag = o.optInt("menuflag");
				list.add(item);
			}
		}
		newsTitleList = list;
		if (fresh) {
			time = System.currentTimeMillis();
		}
	}

	public final List<NewsTitleItem> getNewsTitleList() {
		return newsTitleList;
	}

	public final String getVersion() {
		return version;
	}

	public final boolean isSameDay() {
		// Same calendar day by year and day of year in the device's default time zone: fetched at
		// 23:59 and checked at 00:01 the next day gives false.
		return MarketMenuVo.sameDay(time);
	}

	/** One news tab. */
	public static class NewsTitleItem {
		private String navigationname;
		private int navigationtype;
		private String linkurl;
		private int countid;
		private int menuflag;

		public String getNavigationname() {
			return navigationname;
		}

		public void setNavigationname(String navigationname) {
			this.navigationname = navigationname;
		}

		public int getNavigationtype() {
			return navigationtype;
		}

		public void setNavigationtype(int navigationtype) {
			this.navigationtype = navigationtype;
		}

		public String getLinkurl() {
			return linkurl;
		}

		public void setLinkurl(String linkurl) {
			this.linkurl = linkurl;
		}

		public int getCountid() {
			return countid;
		}

		public int getMenuflag() {
			return menuflag;
		}
	}
}
