/*
 * Sets a fund's dividend mode. The spinner's position is sent as 1094, so the order of its two
 * labels decides the value, and the function number is the page's category.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * 分红方式设置: fund code and the dividend mode (0 红利再投资, 1 现金分红), sent with the function
 * given as "category".
 */
public class FundDividend extends FundFormFragment {
	private Spinner modeSpinner;

	@Override
	protected void addFields() {
		modeSpinner = new Spinner(getActivity());
		modeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				new String[] {"红利再投资", "现金分红"}));
		form.addView(modeSpinner);
	}

	@Override
	protected TradeResult buildRequest(String code) {
		// An untouched spinner stays at position 0, so 红利再投资 is sent as "0".
		return TradeHelper.newRequest(String.valueOf(category)).put("1090", code)
				.put("1094", String.valueOf(modeSpinner.getSelectedItemPosition()));
	}
}
