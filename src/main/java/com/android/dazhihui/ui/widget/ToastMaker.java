/*
 * Shows a short toast with the given text and ignores calls that pass no context.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示。
 */
public final class ToastMaker {
	private ToastMaker() {
	}

	public static void show(Context context, String text) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
