/*
 * Zone record. RegionList.findZone matches a branch code against codes after trimming each entry.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.region;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个区域: 代码、名称、所辖营业部代码及解析出的营业部
 */
public final class ZoneInfo implements Serializable {
	public String code;
	public String name;
	public String[] codes;
	public ArrayList<BranchInfo> branches;
}
