package com.android.dazhihui.ui.model.stock;

/**
 * One news item of a home news section: title, link, picture, time and source.
 */
public class NewsVo {
	private String title;
	private String url;
	private String imgUrl;
	private String time;
	private String origins;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTime() {
		return time;
	}

	public String getOrigins() {
		return origins;
	}

	public NewsVo(String title, String url, String imgUrl, String time, String origins) {
		this.title = title;
		this.url = url;
		this.imgUrl = imgUrl;
		this.time = time;
		this.origins = origins;
	}
}
