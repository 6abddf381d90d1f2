/*
 * Hosts a TradeQueryFragment below a DzhHeader and gives it the launching intent's extras as its
 * arguments. The header title comes from the "name_Mark" extra, with a fixed fallback, and the
 * header's buttons either finish the screen or ask the fragment to refresh. The frame's view id is
 * generated once and then carried through the saved instance state. After recreation, the fragment
 * manager can then find the restored fragment under that same id instead of adding a second one.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 查询页: 按 "category" 显示 TradeQueryFragment, 标题取 "name_Mark"
 */
public class TradeQuery extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private TradeQueryFragment fragment;
	private int contentId;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		FrameLayout content = new FrameLayout(this);
		// A restored id must be reused, because a restored fragment is attached to the container
		// id it had before. A fresh id is generated only on first launch or when none was saved.
		contentId = savedInstanceState == null ? View.NO_ID : savedInstanceState.getInt("content_id", View.NO_ID);
		if (contentId == View.NO_ID) {
			contentId = View.generateViewId();
		}
		content.setId(contentId);
		root.addView(content, new LinearLayout.LayoutParams(-1, -1));
		setContentView(root);
		header.setListeners(this, this);
		// A non-null result means the system already restored the fragment, so a new one is added
		// only when none is found.
		fragment = (TradeQueryFragment) getSupportFragmentManager().findFragmentById(contentId);
		if (fragment == null) {
			fragment = new TradeQueryFragment();
			fragment.setArguments(getIntent().getExtras());
			// The fragment gets the same extras the activity received, which includes "category"
			// and any other keys the caller set.
			getSupportFragmentManager().beginTransaction().add(content.getId(), fragment).commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This id is read back in init to find the same container on recreation.
		outState.putInt("content_id", contentId);
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
		Bundle extras = getIntent().getExtras();
		String title = extras == null ? null : extras.getString("name_Mark");
		// A missing extras bundle and a missing "name_Mark" both lead to the default title.
		titleObject.title = title == null ? "\u67e5\u8be2" : title;
		titleObject.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE | DzhHeader.STYLE_REFRESH;
		titleObject.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public boolean OnChildClick(View view) {
		// Tag 0 closes the screen and tag 2 delegates to the fragment's refresh. Any other tag
		// returns false, leaving the click unhandled here.
		switch ((Integer) view.getTag()) {
			case 0:
				finish();
				return true;
			case 2:
				fragment.refresh();
				return true;
			default:
				return false;
		}
	}
}
