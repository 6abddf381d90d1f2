/*
 * Hosts the fund trade menu page on its own screen under a back-and-title header. The intent's
 * extras are handed to FundTabFragment as its arguments.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 基金交易(独立页面): 显示 FundTabFragment
 */
public class FundActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		FrameLayout content = new FrameLayout(this);
		// The container is built in code, so it gets a generated id that the fragment transaction
		// can target.
		content.setId(View.generateViewId());
		root.addView(content, new LinearLayout.LayoutParams(-1, -1));
		setContentView(root);
		header.setListeners(this, this);
		FundTabFragment fragment = new FundTabFragment();
		// If the intent has no extras, the fragment gets null arguments.
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(content.getId(), fragment).commit();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
		titleObject.title = "\u57fa\u91d1";
		titleObject.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		titleObject.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public boolean OnChildClick(View view) {
		// Tag 0 is the header's back button, which closes this screen.
		if ((Integer) view.getTag() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
