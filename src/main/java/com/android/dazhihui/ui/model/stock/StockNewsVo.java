package com.android.dazhihui.ui.model.stock;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A page of a stock's news: {"error":0, "lastpage":url, "data":[StockNewItem, ...]}; curPage is
 * the url it was read from.
 */
public class StockNewsVo {
	private int error = -1;
	private String lastpage;
	private ArrayList<StockNewItem> data = new ArrayList<StockNewItem>();
	private String curPage;

	/** Reads a page; error stays non-zero when the text is not such a page. */
	public final void decode(String json) {
		try {
			StockNewsVo page = new Gson().fromJson(json, StockNewsVo.class);
			if (page != null) {
				error = page.error;
				lastpage = page.lastpage;
				data = page.data == null ? new ArrayList<StockNewItem>() : page.data;
			}
		} catch (RuntimeException e) {
			error = -1;
		}
	}

	public final int getError() {
		return error;
	}

	public final ArrayList<StockNewItem> getNews() {
		return data;
	}

	public final String getLastPage() {
		return lastpage;
	}

	public final String getCurPage() {
		return curPage;
	}

	public final void setCurPage(String curPage) {
		this.curPage = curPage;
	}
}
