/*
 * Opens the "dzh_trade.db" database from the application context on the first getInstance. That
 * first call also reads every row of the "config" table into the static fields. Callers then read
 * and change those fields directly and call save with the matching row number to write one back.
 * Ids 39, 43, 47, 54 and 55 map to five fields; other rows are skipped on load, and other ids make
 * save return without writing. Arrays and tables are stored as JSON array text. The trade_dict
 * table is filled only when the database file is first created, since onUpgrade does nothing.
 */
package com.android.dazhihui.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.util.Functions;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Trade-side data kept on the device: accounts, phone bindings, online time and notice records,
 * in an SQLite database together with the trade field dictionary ("trade_dict"). Each value is
 * stored as one row under its number; save(n) writes value n.
 */
public final class AppConfig extends SQLiteOpenHelper {
	/** Saved trade accounts, rows of {entrust mode, branch code, account, account type, branch name}. */
	public static String[][] tradeAccounts;
	public static String[][] newStockAccounts;
	/** Bound mobile number and its key. */
	public static String[] mobileLoginData;
	public static String[] phoneNumbers;
	public static String[] telNumbers;
	public static String[][] accountTypes;
	public static String[][] tradeTypeSettings;
	/** Trade session online minutes. */
	public static int onlineMinutes = 10;
	/** Notice records, "id:date," each. */
	public static String noticeRecords;

	/**
	 * Each number is the config row id, and load and save must use the same one for a field.
	 */
	private static final int TRADE_ACCOUNTS = 39;
	private static final int MOBILE_LOGIN = 43;
	private static final int ONLINE_MINUTES = 47;
	private static final int NEW_STOCK_ACCOUNTS = 54;
	private static final int NOTICE_RECORDS = 55;

	private static AppConfig instance;
	public SQLiteDatabase database;
	private final Context context;

	private AppConfig(Context context) {
		super(context, "dzh_trade.db", null, 1);
		this.context = context;
	}

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig(DzhApplication.getAppContext());
			instance.load();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Primary key on id lets save's replace overwrite a value's earlier row instead of adding
		// another.
		db.execSQL("create table config (id integer primary key, value text)");
		db.execSQL("create table trade_dict (trade_mode text, func_id text, field_id text, field_name text)");
		// The dictionary ships in res/raw/trade_dict.txt: trade mode, function id, names, ids per line.
		String text = Functions.readStream(context.getResources().openRawResource(R.raw.trade_dict));
		for (String line : text.split("\n")) {
			String[] parts = line.trim().split("\t");
			// Only lines that split into exactly four tab-separated fields are inserted, so blank
			// or short lines are skipped.
			if (parts.length == 4 && !line.startsWith("#")) {
				// field_name is listed before field_id because each line gives the names before
				// the ids.
				db.execSQL("insert into trade_dict (trade_mode, func_id, field_name, field_id) values (?, ?, ?, ?)", parts);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void load() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("config", new String[] { "id", "value" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String value = cursor.getString(1);
			switch (cursor.getInt(0)) {
			case TRADE_ACCOUNTS:
				// A null or malformed stored value makes the field null.
				tradeAccounts = toTable(value);
				break;
			case MOBILE_LOGIN:
				mobileLoginData = toArray(value);
				break;
			case ONLINE_MINUTES:
				onlineMinutes = Integer.parseInt(value);
				break;
			case NEW_STOCK_ACCOUNTS:
				newStockAccounts = toTable(value);
				break;
			case NOTICE_RECORDS:
				noticeRecords = value;
				break;
			default:
				break;
			}
		}
		cursor.close();
	}

	/** Writes value number id. */
	public void save(int id) {
		String value;
		switch (id) {
		case TRADE_ACCOUNTS:
			value = toJson(tradeAccounts);
			break;
		case MOBILE_LOGIN:
			value = toJson(mobileLoginData);
			break;
		case ONLINE_MINUTES:
			value = String.valueOf(onlineMinutes);
			break;
		case NEW_STOCK_ACCOUNTS:
			value = toJson(newStockAccounts);
			break;
		case NOTICE_RECORDS:
			value = noticeRecords;
			break;
		default:
			return;
		}
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("value", value);
		// replace inserts the row or swaps out the one with the same id. A null field stores a
		// null value, which load turns back into null.
		getWritableDatabase().replace("config", null, values);
	}

	private static String toJson(Object[] rows) {
		if (rows == null) {
			return null;
		}
		JSONArray array = new JSONArray();
		for (Object row : rows) {
			// Each inner array becomes a nested JSON array, so {{"A","1"}} is stored as
			// [["A","1"]].
			array.put(row instanceof Object[] ? new JSONArray(java.util.Arrays.asList((Object[]) row)) : row);
		}
		return array.toString();
	}

	private static String[] toArray(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json);
			String[] values = new String[array.length()];
			for (int i = 0; i < values.length; i++) {
				// JSON null is kept as Java null instead of being turned into text.
				values[i] = array.isNull(i) ? null : array.getString(i);
			}
			return values;
		} catch (JSONException e) {
			return null;
		}
	}

	private static String[][] toTable(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json);
			String[][] rows = new String[array.length()][];
			for (int i = 0; i < rows.length; i++) {
				// Each row is turned back into text and parsed by toArray. If any row is not an
				// array, getJSONArray throws and the whole table comes back null.
				rows[i] = toArray(array.getJSONArray(i).toString());
			}
			return rows;
		} catch (JSONException e) {
			return null;
		}
	}
}
