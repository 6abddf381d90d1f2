package com.android.dazhihui.ui.widget;

import java.util.ArrayList;

/**
 * 基金净值走势线: 走势页取得数据后经 LineDataListener 交给宿主画出(MinuteDetailCtrl)。
 */
public final class FundLineView {

	/** 收到走势线数据: 各点的日期文字与数值, 标签为空时不画 */
	public interface LineDataListener {
		void setLineData(ArrayList<String> timeLabels, ArrayList<Integer> values);
	}

	private FundLineView() {
	}
}
