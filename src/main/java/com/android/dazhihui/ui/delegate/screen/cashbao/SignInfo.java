package com.android.dazhihui.ui.delegate.screen.cashbao;

import java.io.Serializable;

/**
 * Cash-bao sign status of the 12796 reply: TA code 1090, client 1115, asset account 1800, and the
 * flags 1863 (TA opened), 6041 (contract agreed), 6154 (confirmation letter agreed), 6156 (risk
 * assessment valid), 1946 (reserved amount set).
 */
public class SignInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String taCode;
	public final String clientId;
	public final String assetAccount;
	public final boolean taSigned;
	public final boolean elecContractSigned;
	public final boolean elecSignConfirmed;
	public final boolean riskConfirmed;
	public final boolean cashMoneySet;

	public SignInfo(String taCode, String clientId, String assetAccount, boolean taSigned,
			boolean elecContractSigned, boolean elecSignConfirmed, boolean riskConfirmed, boolean cashMoneySet) {
		this.taCode = taCode;
		this.clientId = clientId;
		this.assetAccount = assetAccount;
		this.taSigned = taSigned;
		this.elecContractSigned = elecContractSigned;
		this.elecSignConfirmed = elecSignConfirmed;
		this.riskConfirmed = riskConfirmed;
		this.cashMoneySet = cashMoneySet;
	}
}
