package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Today's announcement: the page at "nexturl" with two buttons. "当日不再提示" stores today's date
 * and the address under "isToday"/"Time" ("yyyy-MM-dd,url"), which the login notice reads to
 * skip the same announcement for the rest of the day; "确定" only closes. Both set RESULT_OK.
 */
public class TodayTipActivity extends BrowserActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		setContentView(root);
		root.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button notAgain = new Button(this);
		notAgain.setText("当日不再提示");
		notAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				String url = getIntent().getStringExtra("nexturl");
				getSharedPreferences("isToday", MODE_PRIVATE).edit()
						.putString("Time", today + "," + (url == null ? "" : url)).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		buttons.addView(notAgain, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
	}
}
