package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * 交易登录入口: 带 "outaccout" 时先注销当前账户, 然后打开交易登录页
 */
public class LoginScreen extends DelegateBaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getBoolean("outaccout", false)) {
			TradeHelper.logout(this);
		} else {
			TradeHelper.openLoginPage(this);
		}
		finish();
	}
}
