/*
 * Decodes a 2955 record by letting SelfStock.decode read the shared base fields and copying them
 * out. It then reads the money fields only when the field mask asks for them.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.packet.PacketReader;

/**
 * 一条 2955 行情记录(2990 等排行应答里的一行): 先是与 SelfStock.decode 相同的基本记录, 字段掩码含
 * FIELD_MONEY 时随后是主力流入、流出、净流入(三个 int)。
 */
public class Stock2955Vo {
	/** 字段掩码: 主力资金 */
	public static final int FIELD_MONEY = 0x00020000;

	public String code = "";
	public String name = "";
	public int decLen;
	public int type;
	public boolean isLoanable;
	/** 最新 */
	public int zx;
	/** 昨收 */
	public int zshou;
	/** 成交额 */
	public int cje;
	/** 涨速(万分之一) */
	public int zsu;
	/** 换手率(万分之一) */
	public int hs;
	/** 当日主力流入 */
	public int drzjlr;
	/** 当日主力流出 */
	public int drzjlc;
	/** 个股说明 */
	public String ggsm = "";

	public final void decode(PacketReader reader, int marketId, int fieldMask) {
		SelfStock stock = new SelfStock();
		stock.decode(reader);
		code = stock.getCode();
		name = stock.getName();
		decLen = stock.getDecLen();
		type = stock.getType();
		isLoanable = stock.isLoan();
		zx = stock.getLatestPrice();
		zshou = stock.getClosePrice();
		cje = stock.getAmount();
		// Reset first so that an object reused for a record without money fields does not keep old
		// values; the third int, the net inflow, is read only to keep the reader aligned for the
		// next record.
		drzjlr = 0;
		drzjlc = 0;
		if ((fieldMask & FIELD_MONEY) != 0) {
			drzjlr = reader.readInt();
			drzjlc = reader.readInt();
			reader.readInt();
		}
	}
}
