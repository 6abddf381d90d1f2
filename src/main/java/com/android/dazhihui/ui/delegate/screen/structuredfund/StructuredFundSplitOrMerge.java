package com.android.dazhihui.ui.delegate.screen.structuredfund;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fund.ProductEntrustActivity;

/**
 * 分级基金分拆/合并 (11116, 1026 70 split / 71 merge): "tag" chaifen or hebing, "scodeMother" presets
 * the parent fund code.
 */
public class StructuredFundSplitOrMerge extends ProductEntrustActivity {

	private boolean isSplit() {
		return "chaifen".equals(extras.getString("tag"));
	}

	@Override
	protected String getTitleText() {
		return isSplit() ? "基金分拆" : "基金合并";
	}

	@Override
	protected String getAmountLabel() {
		return "份额";
	}

	@Override
	protected boolean needsAccount() {
		return true;
	}

	@Override
	protected void init(android.os.Bundle savedInstanceState) {
		super.init(savedInstanceState);
		String mother = extras.getString("scodeMother");
		if (mother != null) {
			codeEdit.setText(mother);
		}
	}

	@Override
	protected TradeResult buildRequest(String code, String amount) {
		String[] account = getAccount();
		return TradeHelper.newRequest("11116").put("1026", isSplit() ? "70" : "71").put("1021", account[0])
				.put("1019", account[1]).put("1003", "0").put("1036", code).put("1041", "").put("1029", "1")
				.put("1040", amount);
	}
}
