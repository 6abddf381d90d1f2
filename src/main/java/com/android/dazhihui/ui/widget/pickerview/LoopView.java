/*
 * Wraps NumberPicker as a picker of texts whose value is the zero-based index into the list given
 * to setList, which keeps the current index where the new list allows. It forwards user changes of
 * the index to a LoopViewListener.
 */
package com.android.dazhihui.ui.widget.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 滚轮选择器: setList 给出各项文字, isLoop 为真时首尾相接(须在 setList 前设)。
 */
public class LoopView extends NumberPicker {
	/** 是否循环滚动 */
	public boolean isLoop = true;

	public LoopView(Context context) {
		super(context);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(List<String> items) {
		int current = getValue();
		// Cleared first so that the old texts are never paired with the new range while min and
		// max change.
		setDisplayedValues(null);
		setMinValue(0);
		// An empty list still yields the range 0 to 0, with no texts shown.
		setMaxValue(Math.max(0, items.size() - 1));
		setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[items.size()]));
		setWrapSelectorWheel(isLoop);
		// Clamps the old index: index 7 with a new list of 5 items becomes 4.
		setValue(Math.min(current, getMaxValue()));
	}

	public void setCurrentItem(int index) {
		// NumberPicker.setValue does not notify the change listener, so this never reaches the
		// LoopViewListener.
		setValue(index);
	}

	public void setListener(final LoopViewListener listener) {
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onItemSelected(newVal);
			}
		});
	}
}
