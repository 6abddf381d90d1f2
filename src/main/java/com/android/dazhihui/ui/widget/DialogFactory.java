/*
 * Builds, but does not show, a title-less dialog with a spinner and one line of text chosen by the
 * style.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * 等待框: 转圈加一行文字(R.id.dialog_load_info)。
 */
public final class DialogFactory {

	public enum DialogStyle {
		/** 转圈和"加载中" */
		LOADING,
		/** 转圈和"请稍候" */
		PROGRESS
	}

	private DialogFactory() {
	}

	public static Dialog createDialog(Activity activity, DialogStyle style) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Padding values here are raw pixels, not density-scaled.
		layout.setPadding(40, 30, 40, 30);
		layout.addView(new ProgressBar(activity));
		TextView info = new TextView(activity);
		// The id lets callers find this text view in the dialog and change the message.
		info.setId(R.id.dialog_load_info);
		info.setPadding(30, 0, 0, 0);
		// LOADING picks the first text; PROGRESS, or any other value, gets the second.
		info.setText(style == DialogStyle.LOADING ? "\u52a0\u8f7d\u4e2d..." : "\u8bf7\u7a0d\u5019...");
		layout.addView(info);
		dialog.setContentView(layout);
		return dialog;
	}
}
