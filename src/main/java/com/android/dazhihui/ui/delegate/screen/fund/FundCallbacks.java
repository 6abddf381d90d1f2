package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;

/**
 * Fund entry points that open a web page, and the callback a fund flow reports to when it ends.
 * The page addresses come from the settings resources.
 */
public final class FundCallbacks {

	/**
	 * Told when a fund flow (risk check, agreement) has finished.
	 */
	public interface FundCallback {
		void onComplete();
	}

	private FundCallbacks() {
	}

	public static String getOpenFundUrl() {
		return DzhApplication.getInstance().getResources().getString(R.string.url_open_fund);
	}

	public static String getNextUrl() {
		return getOpenFundUrl();
	}

	public static String getAccountStatementUrl() {
		return DzhApplication.getInstance().getResources().getString(R.string.url_account_statement);
	}
}
