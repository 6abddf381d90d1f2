/*
 * decode reads one row in wire order and leaves the reader at the next row, so a reply's rows are
 * read back to back.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.packet.PacketReader;

/**
 * 3215 基础券(沪市股、伦敦股)的一行: 代码、名称、价格小数位(byte)、最新、昨收(int)。
 */
public class Stock3215Vo {
	public String code = "";
	public String name = "";
	public int decLen;
	public int latestPrice;
	public int closePrice;

	public final void decode(PacketReader reader) {
		code = reader.readString();
		name = reader.readString();
		decLen = reader.readByte();
		latestPrice = reader.readInt();
		closePrice = reader.readInt();
	}
}
