package com.android.dazhihui.ui.widget;

import android.content.Context;

/**
 * 网页 IM 签到页的 JS 对象("imJsObj"), 持有打开网页的界面。
 */
public class ImJsInterface {
	private final Context context;

	public ImJsInterface(Context context) {
		this.context = context;
	}
}
