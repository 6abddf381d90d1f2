/*
 * Carries an electronic signing between screens as a Parcelable: eight immutable strings and a
 * list of ProtocolInfo. writeToParcel and CREATOR must keep the same field order, because the
 * strings are read back by position. CashBaoElectronSign reads title, information, templateNo,
 * business and the protocols.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What an electronic signing shows and sends: title, text, business number (1800), tips,
 * template number, print number, attached text, the raw agreement list and its parsed agreements.
 */
public class ElecSignInfo implements Parcelable {
	public final String title;
	public final String information;
	public final String business;
	public final String externalTips;
	public final String templateNo;
	public final String printNo;
	public final String attachedInformation;
	public final String reserve;
	/**
	 * CashBaoElectronSign iterates this list without a null check and turns each agreement into a
	 * document to sign.
	 */
	public final ArrayList<ProtocolInfo> protocols;

	public ElecSignInfo(String title, String information, String business, String externalTips, String templateNo,
			String printNo, String attachedInformation, String reserve, ArrayList<ProtocolInfo> protocols) {
		this.title = title;
		this.information = information;
		this.business = business;
		this.externalTips = externalTips;
		this.templateNo = templateNo;
		this.printNo = printNo;
		this.attachedInformation = attachedInformation;
		this.reserve = reserve;
		this.protocols = protocols;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(information);
		dest.writeString(business);
		dest.writeString(externalTips);
		dest.writeString(templateNo);
		dest.writeString(printNo);
		dest.writeString(attachedInformation);
		dest.writeString(reserve);
		// The list is written last, after the eight strings, and createFromParcel reads it last
		// with ProtocolInfo.CREATOR.
		dest.writeTypedList(protocols);
	}

	public static final Parcelable.Creator<ElecSignInfo> CREATOR = new Parcelable.Creator<ElecSignInfo>() {
		@Override
		public ElecSignInfo createFromParcel(Parcel in) {
			// The eight readString calls are evaluated left to right as constructor arguments,
			// matching the write order from title through reserve. Adding a field means changing
			// both sides at the same position.
			return new ElecSignInfo(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(),
					in.createTypedArrayList(ProtocolInfo.CREATOR));
		}

		@Override
		public ElecSignInfo[] newArray(int size) {
			return new ElecSignInfo[size];
		}
	};
}
