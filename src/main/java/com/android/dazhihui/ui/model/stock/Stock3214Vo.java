/*
 * decode reads one row in wire order and leaves the reader at the next row; prices stay integers
 * scaled by 10^decLen.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.packet.PacketReader;

/**
 * 3214 一只 CDR 的关联证券的一行: 代码、名称、价格小数位(byte)、最新、昨收(int)、联动系数(int, 千分之一)。
 */
public class Stock3214Vo {
	public String code = "";
	public String name = "";
	public int decLen;
	public int latestPrice;
	public int closePrice;
	public int linkage;

	public final void decode(PacketReader reader) {
		code = reader.readString();
		name = reader.readString();
		decLen = reader.readByte();
		latestPrice = reader.readInt();
		closePrice = reader.readInt();
		linkage = reader.readInt();
	}
}
