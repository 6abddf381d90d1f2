package com.android.dazhihui.ui.model.stock;

/**
 * One news item of a stock: id, title, link, kind (1 信息地雷 2 研究报告 3 公司新闻 4 公告 5 舆情), time and
 * source.
 */
public class StockNewItem {
	private String id;
	private String title;
	private String url;
	private int type;
	private String otime;
	private String source;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public String getOtime() {
		return otime;
	}

	public String getSource() {
		return source;
	}
}
