/*
 * Builds a tip screen in code from the launching intent's extras: a padded vertical layout with
 * one text and one button. The button always finishes the screen, and for type 6 with directopen
 * it first starts FundCompanyTable.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.fund.FundCompanyTable;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * A tip before an action. "type" 6: the fund account at "fundcompanyname" ("fundcompanycode") is
 * not open yet; with "directopen" the button goes on to the fund account opening list.
 */
public class TipActivity extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// A launch without extras gets an empty bundle, so the reads below fall back to type 0 and
		// no direct open.
		if (extras == null) {
			extras = new Bundle();
		}
		final int type = extras.getInt("type", 0);
		final boolean directOpen = extras.getBoolean("directopen", false);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(24, 24, 24, 24);
		TextView text = new TextView(this);
		// Other types leave the text empty and show only the 确定 button.
		if (type == 6) {
			text.setText("您尚未开通" + extras.getString("fundcompanyname", "") + "（"
					+ extras.getString("fundcompanycode", "") + "）的基金账户，请先开户。");
		}
		root.addView(text);
		Button button = new Button(this);
		button.setText(type == 6 && directOpen ? "去开户" : "确定");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 6 && directOpen) {
					startActivity(new Intent(TipActivity.this, FundCompanyTable.class));
				}
				// Finishing after starting the list keeps this tip out of the back stack.
				finish();
			}
		});
		root.addView(button);
		setContentView(root);
	}
}
