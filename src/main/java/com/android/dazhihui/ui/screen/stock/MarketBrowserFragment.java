/*
 * A browser fragment for the market screens that reloads its page each time it is shown; both
 * title callbacks leave the header as it is.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;

import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MarketBrowserFragment extends BrowserFragment implements DzhHeader.TitleListener {

	public static BrowserFragment newInstance2(Bundle aArguments) {
		BrowserFragment f = new MarketBrowserFragment();
		f.setArguments(aArguments);
		return f;
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	@Override
	public void show() {
		super.show();
		// The refresh runs after super.show(), so every reveal of the fragment reloads its
		// content.
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject param) {

	}

	@Override
	public void getTitle(DzhHeader header) {
	}
}
