package com.android.dazhihui.ui.model.stock;

/**
 * One bulletin: title, publish time and the page it links to.
 */
public class BulletinEntity {
	private String title;
	private String otime;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getOtime() {
		return otime;
	}

	public String getUrl() {
		return url;
	}
}
