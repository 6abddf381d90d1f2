/*
 * Adds an optional agreement checkbox under the dialog content and blocks the positive button
 * until it is ticked. When countingDown is set, the positive button starts gray.
 */
package com.android.dazhihui.ui.widget;

import android.graphics.Color;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * 带协议勾选的确认框: 设置了协议文字时, 未勾选前点确定不关闭。
 * countingDown 为真时确定按钮先显示为灰色, 由调用方的倒计时改回。
 */
public class CountdownDialog extends ConfirmDialog2 {
	/** 确定按钮是否正在倒计时 */
	public boolean countingDown;
	private String agreementText;
	private boolean agreed;

	/** 协议勾选框的文字(html) */
	public void setAgreementText(String html) {
		agreementText = html;
	}

	@Override
	protected void addExtraViews(LinearLayout root) {
		if (countingDown) {
			// This runs before the buttons are built, so it mostly stores the color, which
			// onCreateView applies to the new positive button.
			setPositiveTextColor(Color.GRAY);
		}
		if (agreementText == null) {
			return;
		}
		CheckBox box = new CheckBox(root.getContext());
		box.setText(Html.fromHtml(agreementText));
		// The agreed field outlives the view, so a rebuilt dialog keeps the tick.
		box.setChecked(agreed);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agreed = isChecked;
			}
		});
		int pad = dp(root.getContext(), 12);
		box.setPadding(pad, 0, pad, 0);
		root.addView(box);
	}

	@Override
	protected void onButtonClick(int which, ConfirmListener listener) {
		// Returning early skips the base handler, so the dialog stays open and the listener does
		// not run.
		if (which == 2 && agreementText != null && !agreed) {
			return;
		}
		super.onButtonClick(which, listener);
	}
}
