package com.android.dazhihui.ui.delegate.screen.otc;

/**
 * OTC state kept for the trade session: value is field 1863 of the OTC account check (null until
 * checked, "1" when opened), signFlag is set to "1" once the electronic agreement is signed.
 */
public final class OtcState {
	public static String value = null;
	public static String signFlag = null;

	private OtcState() {
	}
}
