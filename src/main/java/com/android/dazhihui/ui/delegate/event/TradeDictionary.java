/*
 * Looks up the field names and ids for a trade function in the trade_dict table, filtered by the
 * current account type, and returns them as two comma-split arrays, names at index 0 and ids at
 * index 1. The database is opened on the shared AppConfig and closed again once the rows are read.
 */
package com.android.dazhihui.ui.delegate.event;

import android.database.Cursor;

import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.ui.delegate.model.TradeHelper;

/**
 * 交易字典
 */
public final class TradeDictionary {
	public static String[][] loadFieldNames(String functionId) {
		String[] fieldNames = null;
		String[] fieldIds = null;

		AppConfig appConfig = AppConfig.getInstance();
		String tradeMode = String.valueOf(TradeHelper.accountType);
		// The readable database is stored on the shared AppConfig instance, and the branches below
		// close AppConfig after reading.
		appConfig.database = appConfig.getReadableDatabase();
		Cursor cursor = appConfig.database.query("trade_dict",
				new String[] { "field_id", "field_name" },
				"trade_mode=? and func_id=?",
				new String[] { tradeMode, functionId }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				int nameColumn = cursor.getColumnIndex("field_name");
				int idColumn = cursor.getColumnIndex("field_id");
				if (idColumn >= 0 && nameColumn >= 0) {
					// Each row replaces the one-element arrays, so when several rows match, only
					// the last row's values are kept.
					while (!cursor.isAfterLast()) {
						fieldIds = new String[1];
						fieldNames = new String[1];
						fieldIds[0] = cursor.getString(idColumn);
						fieldNames[0] = cursor.getString(nameColumn);
						cursor.moveToNext();
					}
					cursor.close();
					appConfig.close();
				}
			} else {
				cursor.close();
				appConfig.close();
			}
		} else {
			cursor.close();
			appConfig.close();
		}

		String[][] results = new String[2][];
		// With no match both columns fall back to "", which split(",") turns into one empty
		// string, so each result array has length 1.
		if (fieldNames == null) {
			fieldIds = new String[1];
			fieldIds[0] = "";

			fieldNames = new String[1];
			fieldNames[0] = "";
		}
		// Names "a,b" and ids "1,2" give {"a","b"} and {"1","2"}; the two arrays pair up by
		// position.
		results[0] = fieldNames[0].split(",");
		results[1] = fieldIds[0].split(",");
		return results;
	}
}
