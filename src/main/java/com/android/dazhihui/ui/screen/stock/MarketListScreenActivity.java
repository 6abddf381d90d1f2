/*
 * Builds a title row and a content frame in code, with the MarketVo's name as the title. A
 * MarketListScreenFragment that gets all intent extras fills the frame, and tapping the title
 * closes the screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * Screen of one market's or plate's stock list; the extras ("market_vo", "code") go to the
 * list page.
 */
public class MarketListScreenActivity extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras or without market_vo the title stays empty, and the list page falls back
		// to its default market.
		MarketVo vo = extras == null ? null : (MarketVo) extras.getParcelable("market_vo");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(vo == null ? "" : vo.getName());
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(title);
		FrameLayout content = new FrameLayout(this);
		content.setId(View.generateViewId());
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// On recreation the fragment manager restores the list page itself, so it is added only on
		// a fresh start.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(content.getId(), MarketListScreenFragment.newInstance(extras)).commit();
		}
	}
}
