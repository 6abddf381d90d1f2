package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * Shown on the own-stock page while the list is empty: a "+ 添加自选股" prompt; its owner opens
 * the stock search when it is tapped.
 */
public class RemindAddSelfStockView extends LinearLayout {

	public RemindAddSelfStockView(Context context) {
		this(context, null);
	}

	public RemindAddSelfStockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setId(R.id.homeview_remindaddselfstock_layout);
		setGravity(Gravity.CENTER);
		int pad = (int) (24 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		TextView text = new TextView(context);
		text.setText("+ 添加自选股");
		text.setTextColor(0xFF3E8EF7);
		text.setTextSize(16);
		addView(text);
	}
}
