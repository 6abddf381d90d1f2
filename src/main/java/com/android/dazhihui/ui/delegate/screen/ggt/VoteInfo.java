/*
 * Lists a stock's voting items. buildQuery sends 12672 with the stock code and the market/account
 * from the extras, and each row shows fields 6075, 6076 and 1037. Clicking a row returns result
 * code 100 carrying the code and the row's 6075/6076 values, then finishes.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.vote.TradeRowListActivity;

/**
 * 港股通投票信息: the announcements and proposals of a stock (12672 with "code", "AccountType",
 * "AccountCode"); the chosen row goes back to VoteDeclare as result 100 with "code",
 * "announceCode" (6075) and "proposalCode" (6076).
 */
public class VoteInfo extends TradeRowListActivity {

	@Override
	protected String getTitleText() {
		return "投票信息";
	}

	@Override
	protected TradeResult buildQuery() {
		String market = extras.getString("AccountType");
		String account = extras.getString("AccountCode");
		// A missing AccountType or AccountCode is sent as "". 2315 is always "3".
		return TradeHelper.newRequest("12672").put("1036", extras.getString("code"))
				.put("1021", market != null ? market : "").put("1019", account != null ? account : "").put("2315", "3");
	}

	@Override
	protected String rowText(TradeResult result, int row) {
		return value(result, row, "6075") + " " + value(result, row, "6076") + " " + value(result, row, "1037");
	}

	@Override
	protected void onRowClick(TradeResult result, int row) {
		Bundle bundle = new Bundle();
		bundle.putString("code", extras.getString("code"));
		bundle.putString("announceCode", value(result, row, "6075"));
		bundle.putString("proposalCode", value(result, row, "6076"));
		// The code comes from the extras rather than the row, so it matches the query that was
		// sent.
		setResult(100, new Intent().putExtras(bundle));
		finish();
	}
}
