package com.android.dazhihui.ui.model.stock;

import java.util.Calendar;
import java.util.List;

/**
 * The market tab menu as the server's JSON gives it: header (error, vs) and data.indexdb, one
 * MenuItem per tab. time is when it was fetched.
 */
public class MarketMenuVo {
	public Header header;
	public Data data;
	public long time;

	public static class Header {
		public String error;
		public String vs;
	}

	public static class Data {
		public List<MenuItem> indexdb;
	}

	/**
	 * One tab. type "1" is a market page chosen by id, "2" a link checked first, "3" a link opened
	 * at once.
	 */
	public static class MenuItem {
		private String name;
		private String type;
		private int id;
		private int countid;
		private String menuflag;
		private String urlPath;

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public int getId() {
			return id;
		}

		public int getCountid() {
			return countid;
		}

		public String getMenuflag() {
			return menuflag;
		}

		public String getUrlPath() {
			return urlPath;
		}
	}

	/** True when fetched on the current calendar day. */
	public final boolean isSameDay() {
		return sameDay(time);
	}

	static boolean sameDay(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}
}
