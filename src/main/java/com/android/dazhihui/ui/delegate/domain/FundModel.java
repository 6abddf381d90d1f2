/*
 * Data of one plan row; the list adapter reads its name, code, child and expand, and flips expand
 * when the row's title is tapped.
 */
package com.android.dazhihui.ui.delegate.domain;

/**
 * One auto-investment plan of the list: fund, company, plan number and date, and the detail lines
 * shown when the row is expanded.
 */
public class FundModel {
	private String fundCode;
	private String fundName;
	private String fundCompanyCode;
	private String tradeCode;
	private String tradeDate;
	/**
	 * Detail lines, each shown as its own text line when the row is expanded; when null, an
	 * expanded row shows none.
	 */
	private String[] child;
	/**
	 * Starts false, so rows open collapsed; because the adapter rebuilds views from this flag, it
	 * keeps the state across redraws.
	 */
	private boolean expand;

	public String getFundCode() {
		return fundCode;
	}

	public void setFundCode(String fundCode) {
		this.fundCode = fundCode;
	}

	public String getFundName() {
		return fundName;
	}

	public void setFundName(String fundName) {
		this.fundName = fundName;
	}

	public String getFundCompanyCode() {
		return fundCompanyCode;
	}

	public void setFundCompanyCode(String fundCompanyCode) {
		this.fundCompanyCode = fundCompanyCode;
	}

	public String getTradeCode() {
		return tradeCode;
	}

	public void setTradeCode(String tradeCode) {
		this.tradeCode = tradeCode;
	}

	public String getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}

	public String[] getChild() {
		return child;
	}

	public void setChild(String[] child) {
		this.child = child;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
