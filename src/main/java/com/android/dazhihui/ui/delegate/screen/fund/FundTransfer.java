/*
 * Converts shares of one fund into another. It adds target-code and shares fields to
 * FundFormFragment's form, and buildRequest sends the code as 1090, the target as 1091 and the
 * shares as 1093 under the page's category function.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * 基金转换: shares of one fund into another fund of the same company, sent with the function given
 * as "category".
 */
public class FundTransfer extends FundFormFragment {
	private EditText targetEdit;
	private EditText sharesEdit;

	@Override
	protected void addFields() {
		targetEdit = addField("转入基金代码");
		sharesEdit = addField("转换份额");
		sharesEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	@Override
	protected TradeResult buildRequest(String code) {
		String target = targetEdit.getText().toString().trim();
		String shares = sharesEdit.getText().toString().trim();
		// Missing either value gives one prompt and null, so the base form sends nothing.
		if (TextUtils.isEmpty(target) || TextUtils.isEmpty(shares)) {
			promptTrade("请输入转入基金代码和份额");
			return null;
		}
		return TradeHelper.newRequest(String.valueOf(category)).put("1090", code).put("1091", target)
				.put("1093", shares);
	}
}
