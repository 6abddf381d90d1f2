package com.android.dazhihui.ui.delegate.screen.bank;

import com.android.dazhihui.ui.delegate.model.TradeHelper;

/**
 * Settings of the fund account transfer: whether the fund password is asked, how the currency is
 * shown (0 code, 1 name), and one fund account of the 12092 reply.
 */
public final class BankConfig {
	public static boolean passwordRequired = true;
	public static Integer displayMode = Integer.valueOf(1);

	private BankConfig() {
	}

	/** One fund account: 1017 number, 1077 fund account, 1186 code, 1187 name, 1303 status, 1079 fund
	 * balance, 1078 available funds, 1028 currency type, 1413/1415/1340/1339 amounts. */
	public static class AccountInfo {
		public String accountNo;
		public String fundAccount;
		public String accountCode;
		public String accountName;
		public String accountStatus;
		public String fundBalance;
		public String availableFunds;
		public String accountType;
		public String validAmount;
		public String availableAmount;
		public String frozenAmount;
		public String totalAmount;

		/** The fund account the user logged in with is the default one. */
		public boolean isDefault() {
			String login = TradeHelper.getAccountNo();
			return login.length() > 0 && (login.equals(fundAccount) || login.equals(accountNo));
		}
	}
}
