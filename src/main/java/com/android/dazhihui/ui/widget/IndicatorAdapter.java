package com.android.dazhihui.ui.widget;

/**
 * 给 TabPageIndicator 的适配器: 各标签的样式号, 0 为普通文字标签。
 */
public interface IndicatorAdapter {
	int getItemViewType(int position);
}
