/*
 * Centered grey text that, when shown, runs a retry action on click.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 页面加载失败的提示, 点一下重试。
 */
public class PageLoadTip extends TextView {
	public PageLoadTip(Context context) {
		this(context, null);
	}

	public PageLoadTip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
	}

	/** 显示 text, 点击时执行 retry */
	public void showRetry(String text, OnClickListener retry) {
		setText(text);
		// Each call replaces the previous click action. Nothing here hides the view again.
		setOnClickListener(retry);
		setVisibility(VISIBLE);
	}
}
