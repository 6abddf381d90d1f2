/*
 * Shows the guide texts from a string array as swipeable pages. Only the last page leads into the
 * main screen, by a tap, and an empty array leads there at once.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * The guide pages shown at start ("gallry" 1); tapping the last page opens the main screen.
 */
public class LeadScreen extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		final String[] pages = getResources().getStringArray(R.array.lead_pages);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its own TextView, so identity decides which view belongs to
				// which page.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				TextView page = new TextView(LeadScreen.this);
				page.setText(pages[position]);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(20);
				// Only the last page gets a click listener, so earlier pages can only be swiped.
				if (position == pages.length - 1) {
					page.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							enterMain();
						}
					});
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
		// With no pages the pager would be blank with nothing to tap, so the main screen opens
		// directly.
		if (pages.length == 0) {
			enterMain();
		}
	}

	private void enterMain() {
		// Clears the guide flag in the shared app state, and finish removes this screen, so back
		// from the main screen does not return here.
		AppState.getInstance().guideShown = false;
		startActivity(new Intent(this, MainScreen.class));
		finish();
	}
}
