/*
 * Shows one SelfStock in three stacked text views and redraws all of them from the stored stock
 * and look whenever either changes.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * One index of the own-stock page's top strip: name, latest value, and change with rate,
 * coloured red when up and green when down.
 */
public class IndexBoard extends LinearLayout {
	private SelfStock selfStock;
	private final TextView nameView;
	private final TextView priceView;
	private final TextView changeView;
	private LookFace lookFace = LookFace.BLACK;

	public IndexBoard(Context context) {
		this(context, null);
	}

	public IndexBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (6 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		nameView = new TextView(context);
		priceView = new TextView(context);
		priceView.setTextSize(18);
		changeView = new TextView(context);
		addView(nameView);
		addView(priceView);
		addView(changeView);
	}

	public SelfStock getSelfStock() {
		return selfStock;
	}

	/**
	 * Keeps the very object passed in, which IndexTopLayout's click handler reads back through
	 * getSelfStock.
	 */
	public void setSelfStock(SelfStock stock) {
		this.selfStock = stock;
		refresh();
	}

	public void changeLookFace(LookFace lookFace) {
		this.lookFace = lookFace;
		refresh();
	}

	/** 按当前数据重绘 */
	public void refresh() {
		nameView.setTextColor(lookFace == LookFace.WHITE ? 0xFF333333 : 0xFFCDD3DA);
		// With no stock only the name colour changes; the texts keep whatever they showed before.
		if (selfStock == null) {
			return;
		}
		nameView.setText(selfStock.getName());
		priceView.setText(selfStock.getSelfLatestPrice());
		changeView.setText(selfStock.getSelfUpDown() + "  " + selfStock.getSelfGrowthRate());
		// The sign of getChange picks the colour: above 0 red, below 0 green, and 0 the same
		// neutral colour as the name for the current look.
		int color = selfStock.getChange() > 0 ? 0xFFE5403A : (selfStock.getChange() < 0 ? 0xFF23A844 : (lookFace == LookFace.WHITE ? 0xFF333333 : 0xFFCDD3DA));
		priceView.setTextColor(color);
		changeView.setTextColor(color);
	}
}
