package com.android.dazhihui.ui.delegate.screen.stockoptions;

import java.util.ArrayList;

/**
 * Shared state and helpers of the stock option screens: the option accounts read at the second
 * verification, the column sets of the lock and exercise tables, and the price scale of a quote.
 */
public final class PriceScaleUtils {

	/** One option account row of the 12234 reply. */
	public static final class StockOptionEntry {
		public String field1020;
		public String account;
		public String branch;
		public String tradeAccount;
		public String field1394;
		public String field1005;
		public String field1059;
		public String password;
		public String code;
		public String locked;
		public String secondAccount;
		public String shareholderAccount;
	}

	/** "1" when the accounts of the second verification must be sent with lock requests. */
	public static String enabledFlag = "0";
	public static ArrayList<StockOptionEntry> accountList;
	public static boolean accountListStale = true;

	/** Columns of the securities lock/unlock table. */
	public static String[] titles = {"证券名称", "证券代码", "可用数量", "股东账号"};
	public static String[] keys = {"1037", "2287", "1061", "1019"};
	/** Columns of the exercise table. */
	public static String[] warrantHeaders = {"合约名称", "合约代码", "行权价格", "可行权数量"};
	public static String[] warrantFields = {"1037", "2285", "2294", "1061"};

	private PriceScaleUtils() {
	}

	/**
	 * Moves the name column (1037) to the front of both arrays, in place, so option tables lead
	 * with the contract name.
	 */
	public static void adjustColumns(String[] names, String[] ids) {
		if (names == null || ids == null) {
			return;
		}
		for (int i = 1; i < ids.length && i < names.length; i++) {
			if ("1037".equals(ids[i])) {
				String name = names[i];
				String id = ids[i];
				System.arraycopy(names, 0, names, 1, i);
				System.arraycopy(ids, 0, ids, 1, i);
				names[0] = name;
				ids[0] = id;
				return;
			}
		}
	}

	/** Number of decimals of a price as the server sends it ("0.0125" gives 4), at least 2. */
	public static int getScale(String price) {
		if (price == null) {
			return 2;
		}
		int dot = price.indexOf('.');
		return dot < 0 ? 2 : Math.max(2, price.trim().length() - dot - 1);
	}
}
