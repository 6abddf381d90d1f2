/*
 * Shows a title above a scrolling body of text, chosen by the "screenType" extra.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * A settings text page; "screenType" 3 is the disclaimer.
 */
public class SettingThirdScreen extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// A missing extra reads as 3, the disclaimer. Any other value leaves both the title and
		// the body empty.
		int screenType = getIntent().getIntExtra("screenType", 3);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		TextView body = new TextView(this);
		body.setPadding(24, 24, 24, 24);
		if (screenType == 3) {
			title.setText(R.string.DrawerSettingMenu_Disclaimer);
			body.setText(R.string.disclaimer_content);
		}
		// Only the body scrolls; the title stays fixed above it.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(body);
		root.addView(title);
		root.addView(scroll);
		setContentView(root);
	}
}
