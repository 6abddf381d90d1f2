/*
 * Holds one news column and refills it from a column object with decodeHome; currentUrl is set
 * only through its setter, never from the JSON.
 */
package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One news column (精品资讯): its name, the "more" link and its items, read from
 * {"name":.., "data":[{"title","url","img","otime","source"}, ...]}.
 */
public class JpNewsVo {
	private String columnName;
	private String currentUrl;
	private List<NewsVo> dataList = new ArrayList<NewsVo>();

	public final void decodeHome(JSONObject column) {
		// A missing name keeps the column's earlier name instead of clearing it.
		columnName = column.optString("name", columnName);
		List<NewsVo> list = new ArrayList<NewsVo>();
		JSONArray data = column.optJSONArray("data");
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.optJSONObject(i);
				// Entries that are not objects are skipped, and missing fields become empty
				// strings, so three entries with one null yield two items.
				if (o != null) {
					list.add(new NewsVo(o.optString("title"), o.optString("url"), o.optString("img"),
							o.optString("otime"), o.optString("source")));
				}
			}
		}
		// The old list is replaced, not appended to; a column without data ends up with an empty
		// list.
		dataList = list;
	}

	public final String getColumnName() {
		return columnName;
	}

	public final void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public final String getCurrentUrl() {
		return currentUrl;
	}

	public final void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	public final List<NewsVo> getDataList() {
		return dataList;
	}
}
