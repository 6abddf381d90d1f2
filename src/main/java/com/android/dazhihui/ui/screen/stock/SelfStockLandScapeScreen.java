package com.android.dazhihui.ui.screen.stock;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * The own stocks as a full table, shown while the phone is held sideways; turning it upright
 * closes the screen.
 */
public class SelfStockLandScapeScreen extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			finish();
			return;
		}
		FrameLayout content = new FrameLayout(this);
		content.setId(View.generateViewId());
		setContentView(content);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(content.getId(), new SelfStockHomeFragment()).commit();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			finish();
		}
	}
}
