/*
 * Parcelable value for one market list. writeToParcel and the Parcel constructor keep the same
 * field order (name, menu, expand, id, currentChild), because the reader takes values back by
 * position.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A market or plate list ("market_vo"): its name, whether it is a menu of sub-markets, and its
 * id in MarketManager's table (negative: look it up by name).
 */
public class MarketVo implements Parcelable {
	private String name;
	private boolean menu;
	private boolean expand;
	private int id;
	/**
	 * Index of the selected child tab; the public constructor leaves it at 0, and it is the only
	 * field with a setter.
	 */
	private int currentChild;

	public MarketVo(String name, boolean menu, boolean expand, int id) {
		this.name = name;
		this.menu = menu;
		this.expand = expand;
		this.id = id;
	}

	protected MarketVo(Parcel in) {
		name = in.readString();
		// Booleans travel as ints, 1 for true and 0 for false, so any non-zero value reads back as
		// true.
		menu = in.readInt() != 0;
		expand = in.readInt() != 0;
		id = in.readInt();
		currentChild = in.readInt();
	}

	public final String getName() {
		return name;
	}

	public final boolean isMenu() {
		return menu;
	}

	public final boolean isExpand() {
		return expand;
	}

	public final int getId() {
		return id;
	}

	public final int getCurrentChild() {
		return currentChild;
	}

	public final void setCurrentChild(int currentChild) {
		this.currentChild = currentChild;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(menu ? 1 : 0);
		dest.writeInt(expand ? 1 : 0);
		// A new field must be written here and read in the Parcel constructor at the same
		// position, or every later value shifts.
		dest.writeInt(id);
		dest.writeInt(currentChild);
	}

	public static final Parcelable.Creator<MarketVo> CREATOR = new Parcelable.Creator<MarketVo>() {
		@Override
		public MarketVo createFromParcel(Parcel in) {
			return new MarketVo(in);
		}

		@Override
		public MarketVo[] newArray(int size) {
			return new MarketVo[size];
		}
	};
}
