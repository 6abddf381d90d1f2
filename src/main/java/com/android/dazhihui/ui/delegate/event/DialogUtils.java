/*
 * Static helpers that show a cancelable loading dialog from DialogFactory and a long toast.
 */
package com.android.dazhihui.ui.delegate.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.ui.widget.DialogFactory;

/**
 * 对话框工具
 */
public final class DialogUtils {
	public static Dialog showLoadingDialog(Activity activity) {
		Dialog progressMD = DialogFactory.createDialog(activity, DialogFactory.DialogStyle.LOADING);
		progressMD.setCancelable(true);
		// 界面未结束时才显示
		if (!activity.isFinishing()) {
			progressMD.show();
		}
		return progressMD;
	}

	public static void showToast(String message, Context context) {
		Toast toast = Toast.makeText(context,
				message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
		toast.show();
	}
}
