/*
 * Paints trades given as int arrays in three columns: time at the left, formatted price in the
 * middle and volume at the right, each with its own colour. setData stores the list and redraws.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ui.widget.stockchart.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐笔成交列表。每笔为 int[]: 0 时间(如 93005 为 09:30:05), 1 成交价(放大 10^小数位 倍),
 * 2 成交量, 3 价格颜色, 4 成交量颜色。按给出的顺序从上往下画, 画满为止。
 */
public class OneByeOneView extends View {
	private List<int[]> data = new ArrayList<int[]>();
	private int decimalPlaces = 2;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OneByeOneView(Context context) {
		this(context, null);
	}

	public OneByeOneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setData(List<int[]> list, int decimalPlaces) {
		// null becomes an empty list. The given list itself is kept, so later changes to it show
		// on the next draw.
		this.data = list == null ? new ArrayList<int[]>() : list;
		this.decimalPlaces = decimalPlaces;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowHeight = paint.getTextSize() * 1.6f;
		float column = getWidth() / 3f;
		// A row is drawn only if it fits completely; items past the view height are skipped.
		for (int i = 0; i < data.size() && (i + 1) * rowHeight <= getHeight(); i++) {
			int[] item = data.get(i);
			// The baseline sits one third of a row above the row's bottom.
			float y = (i + 1) * rowHeight - rowHeight / 3;
			int t = item[0];
			// Example: 93005 gives 9, 30 and 5, shown as "09:30:05".
			String time = String.format("%02d:%02d:%02d", t / 10000, t / 100 % 100, t % 100);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(Color.GRAY);
			canvas.drawText(time, 4, y, paint);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(item[3]);
			// A center-aligned x of 1.5 columns is the middle of the width. The volume below is
			// right-aligned 4 px from the edge.
			canvas.drawText(PriceFormatter.formatPrice(item[1], decimalPlaces), column * 1.5f, y, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(item[4]);
			canvas.drawText(String.valueOf(item[2]), getWidth() - 4, y, paint);
		}
	}
}
