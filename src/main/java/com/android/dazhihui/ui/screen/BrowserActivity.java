/*
 * Hosts one BrowserFragment in a FrameLayout built in code. It passes look changes on to that
 * fragment, and the back key steps back through the web page's history before the screen closes.
 */
package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.dazhihui.R;

/**
 * Shows a web page in a BrowserFragment. The intent extras are the fragment's arguments
 * ("nexturl" the address, "names" the title, "api_type", "ISSHOWTITLE"...).
 */
public class BrowserActivity extends BaseActivity {
	protected BrowserFragment browserFragment;
	protected FrameLayout contentView;

	@Override
	protected void init(Bundle savedInstanceState) {
		contentView = new FrameLayout(this);
		contentView.setId(R.id.browser_activity_content);
		setContentView(contentView);
		// After a recreation the fragment manager has already restored the fragment into this
		// container id, so it is looked up first; adding another would stack two pages.
		browserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(contentView.getId());
		if (browserFragment == null) {
			Bundle extras = getIntent().getExtras();
			browserFragment = BrowserFragment.getInstance(extras == null ? new Bundle() : extras);
			getSupportFragmentManager().beginTransaction().add(contentView.getId(), browserFragment).commit();
		}
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		if (browserFragment != null && browserFragment.isAdded()) {
			browserFragment.changeLookFace(lookFace);
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page's own history first; the activity closes only when the web view has
		// no history or does not exist yet.
		if (browserFragment != null && browserFragment.webView != null && browserFragment.webView.canGoBack()) {
			browserFragment.webView.goBack();
			return;
		}
		super.onBackPressed();
	}
}
