/*
 * Carries a stock's identity and the list's price texts to another screen as a Parcelable.
 * writeToParcel and the Parcel constructor must write and read the seven fields in the same order.
 * The market is worked out from the code whenever it is asked for.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.dazhihui.util.Functions;

/**
 * The stock handed to a quote screen ("stock_vo"): name, code, type, loan flag and the last
 * price text the list showed.
 */
public class StockVo implements Parcelable {
	private String name;
	private String code;
	private int type;
	private boolean loanable;
	private String price;
	private String rate;
	private String upDown;

	/**
	 * The price, rate and change texts are left null for callers that have none.
	 */
	public StockVo(String name, String code, int type, boolean loanable) {
		this(name, code, type, loanable, null, null, null);
	}

	public StockVo(String name, String code, int type, boolean loanable, String price, String rate,
			String upDown) {
		this.name = name;
		this.code = code;
		this.type = type;
		this.loanable = loanable;
		this.price = price;
		this.rate = rate;
		this.upDown = upDown;
	}

	/**
	 * Reads in writeToParcel's order; the loan flag travels as an int, with 1 for true.
	 */
	protected StockVo(Parcel in) {
		name = in.readString();
		code = in.readString();
		type = in.readInt();
		loanable = in.readInt() != 0;
		price = in.readString();
		rate = in.readString();
		upDown = in.readString();
	}

	public final String getName() {
		return name;
	}

	public final String getCode() {
		return code;
	}

	/** The stock's market (Functions.getMarketType of its code: 1 Shanghai, 0 Shenzhen...). */
	public final int getMarketType() {
		// Computed from the code on each call rather than stored, so it is not part of the parcel.
		return Functions.getMarketType(code);
	}

	public final boolean getLoanable() {
		return loanable;
	}

	public final String getPrice() {
		return price;
	}

	public final String getRate() {
		return rate;
	}

	public final String getUpDown() {
		return upDown;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
		dest.writeInt(type);
		dest.writeInt(loanable ? 1 : 0);
		dest.writeString(price);
		dest.writeString(rate);
		dest.writeString(upDown);
	}

	/**
	 * Android uses this creator to rebuild the object from a parcel; newArray gives the typed
	 * array it needs.
	 */
	public static final Parcelable.Creator<StockVo> CREATOR = new Parcelable.Creator<StockVo>() {
		@Override
		public StockVo createFromParcel(Parcel in) {
			return new StockVo(in);
		}

		@Override
		public StockVo[] newArray(int size) {
			return new StockVo[size];
		}
	};
}
