/*
 * Plain holder for one winning-lot row; every value is kept as the String it was set with,
 * unparsed, and each getter returns null until its setter runs.
 */
package com.android.dazhihui.ui.model;

/**
 * One winning lot (中签) of a new stock: date, name, code, quantity and price.
 */
public class NewStockQueryModel {
	private String zqDate;
	private String stockName;
	private String stockCode;
	/**
	 * Quantity and price stay text, so any arithmetic needs the caller to parse them.
	 */
	private String zqNum;
	private String zqPrice;

	public String getZqDate() {
		return zqDate;
	}

	public void setZqDate(String zqDate) {
		this.zqDate = zqDate;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getZqNum() {
		return zqNum;
	}

	public void setZqNum(String zqNum) {
		this.zqNum = zqNum;
	}

	public String getZqPrice() {
		return zqPrice;
	}

	public void setZqPrice(String zqPrice) {
		this.zqPrice = zqPrice;
	}
}
