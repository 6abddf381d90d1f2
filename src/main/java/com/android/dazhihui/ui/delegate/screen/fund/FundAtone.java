/*
 * Redeems fund shares. It adds a shares field to FundFormFragment's form and turns the code and
 * shares into an 11900 request with 1026 "3". Instead of sending at once, it shows a centred
 * confirmation popup; the confirm button dismisses the popup and hands the request to the base
 * class's send, and the cancel button only dismisses it.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * 基金赎回 (11900, 1026 "3"): fund code and shares, confirmed in a popup before sending.
 */
public class FundAtone extends FundFormFragment {
	/**
	 * Null until the first submit. Each submit builds a new window here, which is what
	 * isPopupShowing reports on.
	 */
	public PopupWindow popup;
	private EditText sharesEdit;

	@Override
	protected void addFields() {
		sharesEdit = addField("赎回份额");
		sharesEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	@Override
	protected TradeResult buildRequest(String code) {
		String shares = sharesEdit.getText().toString().trim();
		// Empty shares stop here with a prompt. Returning null makes the base form skip onSubmit,
		// so no popup opens.
		if (TextUtils.isEmpty(shares)) {
			promptTrade("请输入赎回份额");
			return null;
		}
		return TradeHelper.newRequest("11900").put("1090", code).put("1093", shares).put("1026", "3");
	}

	public boolean isPopupShowing() {
		return popup != null && popup.isShowing();
	}

	/**
	 * Reached only after the base form has checked the code, a non-null request and the login.
	 */
	@Override
	protected void onSubmit(final TradeResult request) {
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xFFFFFFFF);
		TextView text = new TextView(getActivity());
		text.setText("赎回 " + codeEdit.getText() + " 份额 " + sharesEdit.getText() + ", 是否确定?");
		content.addView(text);
		Button confirm = new Button(getActivity());
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the request goes out, so the form is uncovered while the
				// reply is awaited.
				popup.dismiss();
				send(request);
			}
		});
		content.addView(confirm);
		Button cancel = new Button(getActivity());
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		content.addView(cancel);
		// The last argument makes the popup focusable, and the background drawable set next, even
		// a fully transparent one, lets an outside touch or Back dismiss it.
		popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.showAtLocation(form, Gravity.CENTER, 0, 0);
	}
}
