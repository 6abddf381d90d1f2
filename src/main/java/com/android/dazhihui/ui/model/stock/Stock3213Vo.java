/*
 * decode reads the fields in wire order from the reader's current position and leaves the reader
 * just after the row, so rows can be read back to back; prices stay integers scaled by 10^decLen.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.packet.PacketReader;

/**
 * 3213 CDR 比对的一行: CDR 代码、名称、价格小数位(byte)、DR 报价(int), 基础证券代码、名称、折算后的
 * 基础价(int, 同样小数位), 溢价率(int, 万分之一)。
 */
public class Stock3213Vo {
	public String code = "";
	public String name = "";
	public int decLen;
	public int drPrice;
	public String baseCode = "";
	public String baseName = "";
	public int basePrice;
	public int premiumRate;

	public final void decode(PacketReader reader) {
		code = reader.readString();
		name = reader.readString();
		decLen = reader.readByte();
		drPrice = reader.readInt();
		baseCode = reader.readString();
		baseName = reader.readString();
		basePrice = reader.readInt();
		premiumRate = reader.readInt();
	}
}
