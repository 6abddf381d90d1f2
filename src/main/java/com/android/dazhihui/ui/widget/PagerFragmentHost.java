package com.android.dazhihui.ui.widget;

/**
 * 给 TabPageIndicator 的分页适配器: 标签文字旁的图标, 0 为没有。
 */
public interface PagerFragmentHost {
	default int getPageIconResId(int position) {
		return 0;
	}
}
