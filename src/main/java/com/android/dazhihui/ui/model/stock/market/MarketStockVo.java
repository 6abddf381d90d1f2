/*
 * Holds one market list row: code, name, an integer latest value and a comparison value zs scaled
 * by decl decimals, plus texts and colours set from outside. getZx, getZf, getZd and getColor
 * derive the shown texts and colour from these integers on each call, so setDecl must match the
 * scale of the values.
 */
package com.android.dazhihui.ui.model.stock.market;

import com.android.dazhihui.ui.model.stock.Stock3214Vo;
import com.android.dazhihui.util.ColorUtils;

import java.util.ArrayList;

/**
 * 行情列表的一行: 代码、名称、最新与昨收(按 decl 位小数), 以及已排好文字与颜色的涨速、主力净额、换手率;
 * 3214 关联证券挂在 get3214List 下。
 */
public class MarketStockVo {
	public String stockCode = "";
	public String stockName = "";
	/** 个股说明 */
	public String ggss = "";
	/**
	 * Two decimals unless setDecl changes it; the same count is used to format and to scale.
	 */
	private int decl = 2;
	private int zs;
	private int zxData;
	private int cje;
	private int type;
	private boolean loanable;
	private String fiveZf = "--";
	private int fiveColor;
	private String je = "--";
	private int jeColor;
	private String hsl = "--";
	private int hslColor;
	/**
	 * Final and returned as is by get3214List, so callers fill this list directly.
	 */
	private final ArrayList<Stock3214Vo> list3214 = new ArrayList<Stock3214Vo>();

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getStockName() {
		return stockName;
	}

	public void setDecl(int decl) {
		this.decl = decl;
	}

	public void setZs(int zs) {
		this.zs = zs;
	}

	public void setZxData(int zxData) {
		this.zxData = zxData;
	}

	public void setCje(int cje) {
		this.cje = cje;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setLoanable(boolean loanable) {
		this.loanable = loanable;
	}

	public boolean isLoanable() {
		return loanable;
	}

	/** 最新价文字 */
	public String getZx() {
		return ColorUtils.formatPrice(zxData, decl);
	}

	/** 涨幅文字(对昨收) */
	public String getZf() {
		// A zero latest value or zero zs shows "--" instead of a rate, which also avoids dividing
		// by zero.
		if (zxData == 0 || zs == 0) {
			return "--";
		}
		// Scaled by 10000 and truncated: zxData 1234, zs 1200 gives 34 * 10000 / 1200 = 283.
		return ColorUtils.formatSignedRate((int) ((long) (zxData - zs) * 10000 / zs), getZx());
	}

	/** 涨跌文字 */
	public String getZd() {
		if (zxData == 0 || zs == 0) {
			return "--";
		}
		// The integer difference is scaled back by 10^decl: 34 with decl 2 gives 0.34, printed
		// with two decimals.
		return ColorUtils.formatDecimal((zxData - zs) / Math.pow(10, decl), decl);
	}

	/** 涨跌颜色 */
	public int getColor() {
		// A zero latest value takes the level colour; otherwise the colour comes from the
		// difference to zs.
		return zxData == 0 ? ColorUtils.COLOR_LEVEL : ColorUtils.getDiffColor(zxData - zs);
	}

	/**
	 * These setters take already formatted text, which defaults to "--".
	 */
	public void setFiveZf(String fiveZf) {
		this.fiveZf = fiveZf;
	}

	public void setFiveColor(int fiveColor) {
		this.fiveColor = fiveColor;
	}

	public void setJe(String je) {
		this.je = je;
	}

	public void setJeColor(int jeColor) {
		this.jeColor = jeColor;
	}

	public void setHsl(String hsl) {
		this.hsl = hsl;
	}

	public String getHsl() {
		return hsl;
	}

	public void setHslColor(int hslColor) {
		this.hslColor = hslColor;
	}

	public ArrayList<Stock3214Vo> get3214List() {
		return list3214;
	}
}
