/*
 * Mutable holder for one subscription row; all amounts and limits are Strings exactly as set, so
 * nothing here parses or compares them, and the checked flag starts false.
 */
package com.android.dazhihui.ui.model;

/**
 * One row of a one-key subscription (新股/新债一键申购): the issue, its price, account type, the
 * quantity available and chosen, and whether the row is checked.
 */
public class StockBatchEntrust {
	/**
	 * Position of the row, set by the caller; nothing here keeps it unique or in step with a list.
	 */
	private int index;
	private String name;
	private String code;
	private String price;
	private String accountType;
	/**
	 * avanum and num are independent texts: no setter compares num with avanum, upperLimit or
	 * lowerLimit.
	 */
	private String avanum;
	private String num;
	private String upperLimit;
	private String lowerLimit;
	private boolean ischecked;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAvanum() {
		return avanum;
	}

	public void setAvanum(String avanum) {
		this.avanum = avanum;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getUpperLimit() {
		return upperLimit;
	}

	public void setUpperLimit(String upperLimit) {
		this.upperLimit = upperLimit;
	}

	public String getLowerLimit() {
		return lowerLimit;
	}

	public void setLowerLimit(String lowerLimit) {
		this.lowerLimit = lowerLimit;
	}

	/**
	 * Reads the row's checked flag, which stays false until setIschecked(true).
	 */
	public boolean ischecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
