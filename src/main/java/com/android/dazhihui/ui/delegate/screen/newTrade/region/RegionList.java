/*
 * Holds the parsed branch list and passes it between screens as a Parcelable. The zone list
 * travels as one serialized ArrayList, so ZoneInfo and BranchInfo must stay Serializable.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.region;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 营业部列表: 区域(ZoneInfo)及其下的营业部(BranchInfo), 由 AccountParser 解析得到
 */
public final class RegionList implements Parcelable {
	/** 营业部个数 */
	public int branchCount;
	/** 区域个数 */
	public int zoneCount;
	public ArrayList<ZoneInfo> zones;

	public RegionList() {
	}

	/**
	 * 找到列有这个营业部代码的区域, 没有时返回 null
	 */
	public final ZoneInfo findZone(String branchCode) {
		// A missing zone list or a null code gives null rather than an exception.
		if (zones == null || branchCode == null) {
			return null;
		}
		for (ZoneInfo zone : zones) {
			if (zone.codes == null) {
				continue;
			}
			for (String code : zone.codes) {
				// Only the listed code is trimmed. For example, " 0101" in codes matches "0101",
				// but a padded branchCode does not match.
				if (branchCode.equals(code.trim())) {
					return zone;
				}
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR must read in this same order: two ints, then the list.
		dest.writeInt(branchCount);
		dest.writeInt(zoneCount);
		dest.writeSerializable(zones);
	}

	public static final Parcelable.Creator<RegionList> CREATOR = new Parcelable.Creator<RegionList>() {
		@Override
		@SuppressWarnings("unchecked")
		public RegionList createFromParcel(Parcel source) {
			RegionList list = new RegionList();
			list.branchCount = source.readInt();
			list.zoneCount = source.readInt();
			list.zones = (ArrayList<ZoneInfo>) source.readSerializable();
			return list;
		}

		@Override
		public RegionList[] newArray(int size) {
			return new RegionList[size];
		}
	};
}
