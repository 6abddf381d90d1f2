/*
 * Takes its texts, flags and listeners from public fields that must be set before show, since
 * onCreateView reads them once to build the layout in code. The code button is kept so
 * setCodeButton can update it later, and calls made before the view exists do nothing. inputCode
 * is copied from the input field on every edit.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 短信验证码框: 说明文字、提示、验证码输入、"获取验证码"按钮和确认/取消按钮。
 * 按钮只回调监听, 关闭由调用方 dismiss()。
 */
public class SmsCodeDialog extends android.app.DialogFragment {

	public interface ClickListener {
		void onClick();
	}

	public String message;
	public String tip;
	/** 输入的验证码 */
	public String inputCode = "";
	public String confirmText, cancelText;
	/**
	 * Both flags default to false, so no confirm or cancel button appears unless one is set.
	 */
	public boolean showConfirm, showCancel;
	/**
	 * Any listener may be null, and then its button does nothing when clicked.
	 */
	public ClickListener getCodeListener, confirmListener, cancelListener;

	/**
	 * Stays null until onCreateView runs.
	 */
	private TextView codeButton;

	/** "获取验证码"按钮的颜色、能否点击和文字(倒计时用) */
	public void setCodeButton(int color, boolean enabled, String text) {
		if (codeButton != null) {
			codeButton.setTextColor(color);
			codeButton.setEnabled(enabled);
			codeButton.setText(text);
		}
	}

	public void show(Activity activity) {
		// Skips a null or finishing activity, and also a dialog that is already added, so one
		// instance is never shown twice.
		if (activity == null || activity.isFinishing() || isAdded()) {
			return;
		}
		// Back presses and outside taps do not close the dialog; only dismiss does.
		setCancelable(false);
		show(activity.getFragmentManager(), "SmsCodeDialog");
	}

	@Override
	public void dismiss() {
		// getFragmentManager is null while the dialog is not attached, so dismissing it then does
		// nothing.
		if (getFragmentManager() != null) {
			super.dismissAllowingStateLoss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity c = getActivity();
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// Padding is in raw pixels, not dp.
		root.setPadding(30, 30, 30, 10);
		addText(root, message, Color.DKGRAY);
		addText(root, tip, Color.GRAY);
		LinearLayout codeRow = new LinearLayout(c);
		EditText code = new EditText(c);
		code.setInputType(InputType.TYPE_CLASS_NUMBER);
		code.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				inputCode = s.toString();
			}
		});
		// Zero width with weight 1 lets the input fill the row beside the code button.
		codeRow.addView(code, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		codeButton = button(c, "\u83b7\u53d6\u9a8c\u8bc1\u7801", getCodeListener);
		codeRow.addView(codeButton);
		root.addView(codeRow);
		LinearLayout buttons = new LinearLayout(c);
		// Cancel is added before confirm, so it sits on the left. Each takes an equal share, and a
		// single button fills the row.
		if (showCancel) {
			buttons.addView(button(c, cancelText, cancelListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		if (showConfirm) {
			buttons.addView(button(c, confirmText, confirmListener), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(buttons);
		return root;
	}

	private static void addText(LinearLayout root, String text, int color) {
		if (text == null || text.length() == 0) {
			return;
		}
		TextView v = new TextView(root.getContext());
		v.setText(text);
		v.setTextColor(color);
		v.setPadding(0, 0, 0, 20);
		root.addView(v);
	}

	private static TextView button(Activity c, String text, final ClickListener listener) {
		TextView v = new TextView(c);
		v.setText(text);
		v.setTextColor(Color.rgb(0x49, 0x92, 0xF7));
		v.setPadding(20, 24, 20, 24);
		v.setGravity(android.view.Gravity.CENTER);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick();
				}
			}
		});
		return v;
	}
}
