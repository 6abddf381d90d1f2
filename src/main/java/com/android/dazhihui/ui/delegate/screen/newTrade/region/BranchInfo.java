/*
 * Plain serializable branch record, held in ZoneInfo.branches.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.region;

import java.io.Serializable;

/**
 * 一个营业部: 代码和名称
 */
public final class BranchInfo implements Serializable {
	public String code;
	public String name;
}
