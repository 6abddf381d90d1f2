/*
 * Holds one stock row's code, name and quote. The quote is filled by decode from a 2955 record, by
 * copying another row, or by a 2978 push update. Prices and change are integers scaled by
 * 10^decLen, and changeRate is in hundredths of a percent. The display getters turn these into
 * text with formatPrice.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.packet.PacketReader;

/**
 * One row of the own-stock (selfType 0) or recently browsed (selfType 1) list, with the quote
 * last read for it from a 2955 record or a 2978 push.
 */
public class SelfStock {
	private String code = "";
	private String name = "";
	/** 证券类型 */
	private int type;
	/** 0 自选, 1 最新浏览 */
	private int selfType;
	/**
	 * SelfSelectedStockManager.addSelfStock inserts new own stocks after the leading rows that
	 * have this set.
	 */
	private boolean pingTop;
	private boolean loan;
	/** 价格小数位数 */
	private int decLen = 2;
	private int status;
	private int updateTime;
	private int latestPrice;
	private int closePrice;
	private int change;
	/** 涨幅, 万分之一 */
	private int changeRate;
	private int volume;
	private int amount;
	/** 最近一次收到行情的时间 */
	private long time;

	public SelfStock() {
	}

	public SelfStock(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * One 2955 record: code, name, decimal count, type, loan flag (bytes), then latest price,
	 * previous close, volume and amount (ints).
	 */
	public final void decode(PacketReader reader) {
		code = reader.readString();
		name = reader.readString();
		decLen = reader.readByte();
		type = reader.readByte();
		loan = reader.readByte() != 0;
		latestPrice = reader.readInt();
		closePrice = reader.readInt();
		volume = reader.readInt();
		amount = reader.readInt();
		// A latest price of 0 means no quote yet, so change and rate stay 0 instead of minus the
		// close. With latest 1050 and close 1000, change is 50 and rate is 50 * 10000 / 1000 =
		// 500, shown as +5.00%; the long cast keeps change * 10000 from overflowing int.
		change = latestPrice == 0 ? 0 : latestPrice - closePrice;
		changeRate = closePrice == 0 || latestPrice == 0 ? 0 : (int) ((long) change * 10000 / closePrice);
		time = System.currentTimeMillis();
	}

	/** Copies the quote part of another record of the same code. */
	public final void updateQuote(SelfStock other) {
		// An empty name from the other row does not erase a known one; code, selfType, pingTop,
		// status and updateTime stay as they were.
		if (other.name != null && other.name.length() > 0) {
			name = other.name;
		}
		type = other.type;
		loan = other.loan;
		decLen = other.decLen;
		latestPrice = other.latestPrice;
		closePrice = other.closePrice;
		change = other.change;
		changeRate = other.changeRate;
		volume = other.volume;
		amount = other.amount;
		time = other.time;
	}

	public final void updateQuote(int status, int updateTime, int latestPrice, int change, int changeRate) {
		this.status = status;
		this.updateTime = updateTime;
		this.latestPrice = latestPrice;
		this.change = change;
		this.changeRate = changeRate;
		// The previous close is rebuilt from the push: latest 1050 with change 50 gives 1000.
		this.closePrice = latestPrice - change;
		this.time = System.currentTimeMillis();
	}

	public final String getCode() {
		return code;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getSelfType() {
		return selfType;
	}

	public final void setSelfType(int selfType) {
		this.selfType = selfType;
	}

	public final boolean getPingTop() {
		return pingTop;
	}

	public final void setPingTop(boolean pingTop) {
		this.pingTop = pingTop;
	}

	public final boolean isLoan() {
		return loan;
	}

	public final int getDecLen() {
		return decLen;
	}

	public final int getStatus() {
		return status;
	}

	public final int getLatestPrice() {
		return latestPrice;
	}

	public final int getChange() {
		return change;
	}

	public final int getClosePrice() {
		return closePrice;
	}

	public final int getChangeRate() {
		return changeRate;
	}

	public final int getVolume() {
		return volume;
	}

	public final int getAmount() {
		return amount;
	}

	public final long getTime() {
		return time;
	}

	/** 最新价 text, "--" before any quote. */
	public final String getSelfLatestPrice() {
		// A price of 0 is taken as no quote; the same test guards the rate and change texts below.
		return latestPrice == 0 ? "--" : formatPrice(latestPrice, decLen);
	}

	/** 涨幅 text such as "+1.25%". */
	public final String getSelfGrowthRate() {
		if (latestPrice == 0) {
			return "--";
		}
		// changeRate 125 gives "+1.25%"; a negative rate gets its minus sign from formatPrice, and
		// 0 gets no sign.
		return (changeRate > 0 ? "+" : "") + formatPrice(changeRate, 2) + "%";
	}

	/** 涨跌 text such as "-0.12". */
	public final String getSelfUpDown() {
		if (latestPrice == 0) {
			return "--";
		}
		return (change > 0 ? "+" : "") + formatPrice(change, decLen);
	}

	/** Writes value / 10^dec with dec decimals. */
	public static String formatPrice(int value, int dec) {
		if (dec <= 0) {
			return String.valueOf(value);
		}
		String sign = value < 0 ? "-" : "";
		// The long abs keeps Integer.MIN_VALUE positive. With -1205 and dec 2, base is 100 and the
		// fraction 5 is padded to "05", giving "-12.05"; a dec of 0 or below returns the plain
		// integer.
		long abs = Math.abs((long) value);
		long base = 1;
		for (int i = 0; i < dec; i++) {
			base *= 10;
		}
		String frac = String.valueOf(abs % base);
		while (frac.length() < dec) {
			frac = "0" + frac;
		}
		return sign + (abs / base) + "." + frac;
	}
}
