/*
 * Builds a numeric keypad inside a PopupWindow at the bottom of the activity window, and each key
 * click edits whichever EditText is current. init builds the popup once, and show calls init
 * itself, so callers never need to call init first. show also scrolls the optional ScrollView so
 * the field's top is in view. Keys come from keys(), three per row, with the done key last on a
 * row of its own; subclasses change the layout and behaviour by overriding keys() and press().
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 交易用的数字键盘: 弹在界面底部, 按键写入当前的输入框; 按"完成"回调 listener, 没有监听时收起。
 */
public class KeyboardHelper {

	/** "完成"键 */
	public interface KeyboardListener {
		void onClose();
	}

	/** "完成"键的回调 */
	public KeyboardListener listener;

	/**
	 * Twelve keys fill four rows of three; press treats the last one as backspace.
	 */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "\u2190"};
	static final String DONE = "\u5b8c\u6210";

	private final Activity activity;
	private final Context context;
	private final ScrollView scrollView;
	private EditText editText;
	private PopupWindow popup;

	public KeyboardHelper(Activity activity, Context context, EditText editText, ScrollView scrollView) {
		this.activity = activity;
		this.context = context;
		this.editText = editText;
		this.scrollView = scrollView;
	}

	/** 建出键盘 */
	public void init() {
		// Returning early makes init idempotent, so repeated show calls reuse one popup instead of
		// building new views each time.
		if (popup != null) {
			return;
		}
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(0xE0, 0xE3, 0xE8));
		LinearLayout row = null;
		String[] keys = keys();
		for (int i = 0; i < keys.length; i++) {
			// A new row starts at indexes 0, 3, 6, 9 and so on. Because i is 0 on the first pass,
			// row is assigned before its first use below.
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				root.addView(row);
			}
			// Width 0 with weight 1 splits each row into equal columns.
			row.addView(key(keys[i]), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// The done key is added to root rather than to a row, so it spans the full width.
		root.addView(key(DONE));
		popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private TextView key(final String text) {
		TextView v = new TextView(context);
		v.setText(text);
		v.setTextSize(20);
		v.setGravity(Gravity.CENTER);
		v.setPadding(0, 24, 0, 24);
		v.setTextColor(Color.BLACK);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				press(text);
			}
		});
		return v;
	}

	/** 按键文字, 每行三个 */
	protected String[] keys() {
		return KEYS;
	}

	/** 写入的输入框 */
	protected EditText getEditText() {
		return editText;
	}

	protected void press(String key) {
		if (key.equals(DONE)) {
			if (listener != null) {
				listener.onClose();
			} else {
				hide();
			}
			return;
		}
		if (editText == null) {
			return;
		}
		Editable text = editText.getText();
		// A selection end of -1 means there is no selection; clamping it to 0 makes the edit
		// happen at the start of the text.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		// Backspace deletes the selected range, or else the one character before the cursor. At
		// position 0 with no selection it changes nothing.
		if (key.equals("\u2190")) {
			if (start != end) {
				// min and max are needed because start can lie after end when the selection was
				// made backwards.
				text.delete(Math.min(start, end), Math.max(start, end));
			} else if (start > 0) {
				text.delete(start - 1, start);
			}
		} else {
			// Any other key replaces the selection, or inserts at the cursor when start equals
			// end. For example, "5" typed over the selected "23" in "1234" gives "154".
			text.replace(Math.min(start, end), Math.max(start, end), key);
		}
	}

	/** 键盘写入的输入框 */
	public void setEditText(EditText edit) {
		editText = edit;
	}

	/** 点输入框的横坐标, 光标放到点到的字后 */
	public void setTouchX(float x) {
		if (editText != null && editText.getLayout() != null) {
			// The offset is measured at the field's vertical middle, so only x picks the
			// character. The result is clamped to 0..length.
			int offset = editText.getOffsetForPosition(x, editText.getHeight() / 2f);
			editText.setSelection(Math.max(0, Math.min(offset, editText.length())));
		}
	}

	public void show() {
		init();
		// Skips when the popup is already up or the activity is gone or finishing, so it is never
		// shown twice or over a dying window.
		if (popup.isShowing() || activity == null || activity.isFinishing()) {
			return;
		}
		View anchor = activity.getWindow().getDecorView();
		popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		if (scrollView != null && editText != null) {
			scrollView.smoothScrollTo(0, editText.getTop());
		}
	}

	public void hide() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}
}
