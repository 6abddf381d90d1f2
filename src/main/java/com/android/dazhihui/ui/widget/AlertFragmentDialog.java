/*
 * Only holds the listener interface; the private constructor prevents any instance from being
 * made.
 */
package com.android.dazhihui.ui.widget;

/**
 * 删除确认框的回调。
 */
public final class AlertFragmentDialog {

	/** 删除确认的文字和动作, index 指要删的项 */
	public interface DialogClickListener {
		String getDeleteMessage(int index);

		void removeStock(int index);
	}

	private AlertFragmentDialog() {
	}
}
