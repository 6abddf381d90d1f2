package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeMenuScreen;
import com.android.dazhihui.R;

/**
 * XWR (股票质押回购) 主页 (extras: "flags" from XwrLauncher; "type", "isPermission" from the suitability flow). Rows come from R.array.XWRMenu; a click is matched by its label.
 */
public class XwrZxsx extends TradeMenuScreen {
	private String flags;

	@Override
	public void init(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		flags = extras != null ? extras.getString("flags") : null;
		super.init(savedInstanceState);
	}

	@Override
	protected int menuArray() {
		return R.array.XWRMenu;
	}

	@Override
	protected String menuTitle() {
		return getString(R.string.TradeMenu_XWR);
	}

	@Override
	protected void onMenuItem(int position, String name, Bundle bundle) {
		if (!enabled(position)) {
			promptTrade(getString(R.string.XwrZxsx_NotOpen)); // 该业务未开通
			return;
		}
		if (name.equals(getString(R.string.XWRMenu_GHSQ))) { // 购回申请
			bundle.putInt("id_Mark", 12738); // the contracts to buy back
			bundle.putInt("mark_type", 2);
			startActivity(XwrFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.XWRMenu_BCZY))) { // 补充质押
			bundle.putInt("id_Mark", 11146); // the holdings to pledge
			bundle.putInt("mark_type", 3);
			startActivity(XwrFragmentActivity.class, bundle);
		} else if (name.equals(getString(R.string.XWRMenu_RZHYCX))) {
			bundle.putInt("id_Mark", 12738);
			bundle.putInt("mark_type", 1);
			startActivity(XwrFragmentActivity.class, bundle);
		}
	}

	// Without flags (opened from the suitability flow) every row is open.
	private boolean enabled(int position) {
		return flags == null || position >= flags.length() || flags.charAt(position) == '1';
	}
}
