package com.android.dazhihui.ui.delegate.screen.newTrade;

import com.android.dazhihui.ui.delegate.screen.RegionTable;

/**
 * 营业部选择(新交易模式): 营业部列表由登录页以 "Regions" 传入, 选择方式同 RegionTable
 */
public class RegionTableSM extends RegionTable {
}
