/*
 * Receives the new zero-based index chosen in a LoopView.
 */
package com.android.dazhihui.ui.widget.pickerview;

/**
 * 滚轮选中项改变。
 */
public interface LoopViewListener {
	void onItemSelected(int index);
}
