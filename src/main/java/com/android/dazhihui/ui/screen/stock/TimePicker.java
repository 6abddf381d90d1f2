/*
 * The constructor builds the two wheels plus the OK and cancel buttons. The OK button reads both
 * wheels and reports them through the public listener field, which may be left null.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.widget.pickerview.LoopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择框: 时(0-23)、分(0-59)两个滚轮。setTime 给出初值并弹出, 按确定后把选中的时分交给 listener。
 */
public class TimePicker extends AlertDialog {

	/** 选中时间的接收者 */
	public interface OnTimeSetListener {
		void onTimeSet(int hourOfDay, int minute);
	}

	/**
	 * Set before the dialog is confirmed. If it is null, OK only closes the dialog.
	 */
	public OnTimeSetListener listener;
	private LoopView hourView;
	private LoopView minuteView;

	public TimePicker(Context context) {
		super(context);
		hourView = createWheel(context, 24);
		minuteView = createWheel(context, 60);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(hourView);
		TextView colon = new TextView(context);
		colon.setText(":");
		layout.addView(colon);
		layout.addView(minuteView);
		setView(layout);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onTimeSet(hourView.getValue(), minuteView.getValue());
				}
			}
		});
		// Cancel has no listener, so it only closes the dialog and reports no time.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	private static LoopView createWheel(Context context, int count) {
		LoopView view = new LoopView(context);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Labels are zero-padded to two digits, so 7 shows as "07".
			items.add(i < 10 ? "0" + i : String.valueOf(i));
		}
		view.setList(items);
		return view;
	}

	/** 置初值并弹出选择框 */
	public void setTime(int hourOfDay, int minute) {
		// Item i of each wheel shows i, so the hour and minute are used directly as positions.
		hourView.setCurrentItem(hourOfDay);
		minuteView.setCurrentItem(minute);
		show();
	}
}
