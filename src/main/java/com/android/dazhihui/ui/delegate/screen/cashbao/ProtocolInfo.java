/*
 * Holds one agreement of an electronic signing and parcels its four strings. CashBaoElectronSign
 * copies them into a SignDocument, where a flag of "0" marks the agreement as still to sign.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One agreement of an electronic signing: four fields of the 0x02 separated list (name, code,
 * flag, extra).
 */
public class ProtocolInfo implements Parcelable {
	public final String name;
	public final String code;
	public final String flag;
	public final String extra;

	public ProtocolInfo(String name, String code, String flag, String extra) {
		this.name = name;
		this.code = code;
		this.flag = flag;
		this.extra = extra;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
		dest.writeString(flag);
		dest.writeString(extra);
	}

	public static final Parcelable.Creator<ProtocolInfo> CREATOR = new Parcelable.Creator<ProtocolInfo>() {
		@Override
		public ProtocolInfo createFromParcel(Parcel in) {
			// Reads the fields back in the order writeToParcel wrote them: name, code, flag,
			// extra.
			return new ProtocolInfo(in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public ProtocolInfo[] newArray(int size) {
			return new ProtocolInfo[size];
		}
	};
}
