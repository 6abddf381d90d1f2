package com.android.dazhihui.ui.delegate.screen.margin;

/**
 * 资产负债查询: the margin asset and debt summary (12472).
 */
public class MarginCaptialDebtQuiry extends MarginQuery {

	@Override
	protected int defaultCategory() {
		return 12472;
	}
}
