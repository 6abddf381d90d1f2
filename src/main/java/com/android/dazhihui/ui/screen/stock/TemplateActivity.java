/*
 * Builds a screen from code: a header bar above a frame that hosts a fragment whose class name and
 * title come from the launching intent's extras. The header's title-object callback adds a click
 * listener that closes the activity on the child tagged 0, and `changeLookFace` refreshes the
 * header.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class TemplateActivity extends BaseActivity {
	private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		header = new DzhHeader(this, null);
		header.setBackgroundResource(R.drawable.title_bg);
		header.setListeners(this, new DzhHeader.TitleListener() {

			public void getTitle(DzhHeader header) {

			}

			public void createTitleObj(Context context, DzhHeader.TitleObject title) {
				title.style = 4392;
				title.listener = new DzhHeader.ChildClickListener() {
					@Override
					public boolean OnChildClick(View v) {
						boolean flag = false;
						// Tag 0 finishes the activity and reports the click as handled; every
						// other tag returns false.
						switch ((Integer) v.getTag()) {
						case 0:
							flag = true;
							finish();
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						default:
						}
						return flag;
					}
				};
			}
		});
		layout.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, getResources()
				.getDimensionPixelSize(R.dimen.title_height));

		// Container that hosts the fragment named in the intent extras
		FrameLayout frameLayout = new FrameLayout(this);
		// A fixed id lets the fragment transaction target this frame and lets a restored fragment
		// find its container again.
		frameLayout.setId(android.R.id.widget_frame);
		layout.addView(frameLayout);
		setContentView(layout);

		if (this.getIntent() == null) return;

		Bundle bundle = this.getIntent().getExtras();

		String fName = bundle.getString("name");
		String templateTitle = bundle.getString("templateTitle");
		header.setTitle(templateTitle);
		// After recreation the fragment manager restores the fragment itself, so adding one here
		// would duplicate it.
		if (savedInstanceState != null) return;
		// `fName` must be the class name of a `BaseFragment` subclass; the extras become its
		// arguments.
		BaseFragment fg = (BaseFragment) Fragment.instantiate(this, fName,
				bundle);
		fg.setBundle(bundle);
		this.getSupportFragmentManager().beginTransaction()
				.add(frameLayout.getId(), fg).commit();
	}

	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		if (lookface != null) {
			if (header != null)
				header.refreshLookFace();
		}

	}
}
