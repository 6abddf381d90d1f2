/*
 * Builds a white panel with a title row and close control above a content container, and shows it
 * centred in the window.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 带标题和关闭按钮的弹出层, 内容由 setContent 给出, 显示在界面中间。
 */
public class SelfPopwindow extends PopupWindow {
	private final Context context;
	private final TextView titleView;
	private final LinearLayout contentLayout;

	public SelfPopwindow(Context context) {
		super(context);
		this.context = context;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		titleView = new TextView(context);
		titleView.setTextSize(17);
		titleView.setTextColor(Color.BLACK);
		titleView.setPadding(30, 20, 30, 20);
		top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView close = new TextView(context);
		// This label dismisses the popup when tapped.
		close.setText("\u2715");
		close.setPadding(30, 20, 30, 20);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		top.addView(close);
		root.addView(top);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(contentLayout);
		setContentView(root);
		// Full width; the height follows the title plus the content.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, touchable outside and given a background drawable, the popup is set up for
		// the back key and outside taps to dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContent(View content) {
		// Only one content view is kept at a time.
		contentLayout.removeAllViews();
		// The view is detached first, because adding a view that still has a parent throws
		// IllegalStateException.
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		contentLayout.addView(content);
	}

	/** 在 parent 所在窗口中间显示 */
	public void showPopup(View parent) {
		// Already showing means no second show.
		if (!isShowing()) {
			showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}
}
