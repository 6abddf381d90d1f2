/*
 * Vertical ScrollView that adds no behavior of its own; both constructors only pass their
 * arguments to ScrollView.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 页面用的纵向滚动视图。
 */
public class CustomScrollView extends ScrollView {
	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
