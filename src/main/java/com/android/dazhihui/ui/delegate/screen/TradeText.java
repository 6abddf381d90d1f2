/*
 * Displays the string passed under the intent extra "str" in size-20 white text, below a fixed
 * details title; the search key opens stock search.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

public class TradeText extends BaseActivity {
	private String text = null;
	private TextView contentView;
	private DzhHeader header;

	@Override
	public void init(Bundle bundle) {
		// The launching intent must carry extras, or getExtras returns null and this call throws;
		// a missing "str" key simply leaves the view's text unset.
		this.text = this.getIntent().getExtras().getString("str");
		this.setContentView(R.layout.trade_text);
		header = (DzhHeader) findViewById(R.id.addTitle);
		header.setTitle("详细信息");
		contentView = (TextView) findViewById(R.id.show);
		if (this.text != null) {
			contentView.setText(this.text);
		}
		contentView.setTextSize(20);
		contentView.setTextColor(Color.WHITE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			this.startActivity(SearchStockScreen.class);
			break;
		}
		// After opening stock search, the key still goes on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
