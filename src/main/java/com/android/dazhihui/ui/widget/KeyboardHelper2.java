/*
 * Quantity keypad that adds "00" and four fill keys to the digits. The fill keys set the field
 * from maxQuantity instead of typing into it.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

/**
 * 委托数量键盘: 数字键外加"全部"、"1/2"、"1/3"、"1/4", 按可委托的最大数量 maxQuantity 填入。
 * 买入(sellMode 为假)和卖出的部分仓位都取整到 100 股, 卖出全部时填入原数。
 */
public class KeyboardHelper2 extends KeyboardHelper {
	/**
	 * With sixteen keys, the sixteenth sits alone on a fifth row.
	 */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "00", "0", "\u2190",
			"\u5168\u90e8", "1/2", "1/3", "1/4"};

	/** 可委托的最大数量, 0 为未知 */
	public int maxQuantity;
	/** 是否卖出 */
	public boolean sellMode;

	/** root 为界面根视图, content 为委托区域 */
	public KeyboardHelper2(View root, Activity activity, EditText editText, View content) {
		super(activity, activity, editText, null);
	}

	@Override
	protected String[] keys() {
		return KEYS;
	}

	@Override
	protected void press(String key) {
		// part is 1 for the all key, the divisor after "1/" for a fraction key, and 0 for an
		// ordinary key, which the base class handles.
		int part = key.equals("\u5168\u90e8") ? 1 : key.startsWith("1/") ? Integer.parseInt(key.substring(2)) : 0;
		if (part == 0) {
			super.press(key);
			return;
		}
		EditText edit = getEditText();
		if (edit == null || maxQuantity <= 0) {
			return;
		}
		// Example with maxQuantity 1250: "1/3" gives 416, rounded down to 400. The all key gives
		// 1250 in sell mode and 1200 in buy mode.
		int quantity = maxQuantity / part;
		if (!(sellMode && part == 1)) {
			quantity = quantity / 100 * 100;
		}
		edit.setText(String.valueOf(quantity));
		edit.setSelection(edit.length());
	}
}
