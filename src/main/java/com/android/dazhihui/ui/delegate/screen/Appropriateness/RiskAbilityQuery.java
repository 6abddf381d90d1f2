/*
 * Shows the user's risk-tolerance record from one trade query. init builds a header and one
 * label/value row per entry of FIELDS, then sends a 12282 request with field 1671 set to "2", but
 * only when logged in. handleResponse fills the rows from the first row of the reply. It also
 * copies the same five fields into static fields of AppropriatenessMenu, where other screens can
 * read them once this screen has loaded.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

/**
 * 风险承受能力查询 (12282): 显示风险等级、类型、测评结果、到期日和测评状态, 并记入 AppropriatenessMenu
 */
public class RiskAbilityQuery extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	/**
	 * These are reply field codes in display order. LABELS must keep the same length and order,
	 * because index i of both arrays builds row i.
	 */
	private static final String[] FIELDS = {"1322", "1336", "1351", "1337", "1393"};
	private static final String[] LABELS = {"\u98ce\u9669\u7b49\u7ea7", "\u98ce\u9669\u7c7b\u578b", "\u6d4b\u8bc4\u7ed3\u679c",
			"\u6d4b\u8bc4\u5230\u671f\u65e5", "\u6d4b\u8bc4\u72b6\u6001"};
	private DzhHeader header;
	private final TextView[] values = new TextView[FIELDS.length];
	private RequestPacket queryRequest;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		for (int i = 0; i < FIELDS.length; i++) {
			LinearLayout row = new LinearLayout(this);
			TextView label = new TextView(this);
			label.setText(LABELS[i] + "\uff1a");
			values[i] = new TextView(this);
			row.addView(label);
			row.addView(values[i]);
			root.addView(row);
		}
		setContentView(root);
		header.setListeners(this, this);
		// When not logged in, no request is sent and every value stays blank.
		if (TradeHelper.isLoggedIn()) {
			TradeResult request = TradeHelper.newRequest("12282").put("1671", "2");
			queryRequest = new RequestPacket(new PacketData[]{new PacketData(request.build())});
			registRequestListener(queryRequest);
			sendRequest(queryRequest, true);
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Other requests passed through the base class are ignored here. The test compares by
		// identity with the stored packet.
		if (request != queryRequest) {
			return;
		}
		PacketData data = ((ResponsePacket2) response).packetData;
		if (!PacketData.isValid(data, this)) {
			return;
		}
		TradeResult result = TradeResult.parse(data.data);
		// On a failed reply, field 21009 is shown as the prompt text.
		if (!result.isSuccess()) {
			promptTrade(result.getString("21009"));
			return;
		}
		// With no rows, a prompt is shown and both the screen and AppropriatenessMenu are left
		// unchanged.
		if (result.getRowCount() == 0) {
			promptTrade("\u672a\u67e5\u8be2\u5230\u60a8\u7684\u98ce\u9669\u7b49\u7ea7");
			return;
		}
		// Only row 0 is read, so any further rows are ignored.
		for (int i = 0; i < FIELDS.length; i++) {
			values[i].setText(Functions.nonNull(result.getString(0, FIELDS[i])));
		}
		// These take the raw values from getString, not the nonNull form shown on screen.
		AppropriatenessMenu.riskLevel = result.getString(0, "1322");
		AppropriatenessMenu.riskTypeName = result.getString(0, "1336");
		AppropriatenessMenu.assessmentResult = result.getString(0, "1351");
		AppropriatenessMenu.expiryDate = result.getString(0, "1337");
		AppropriatenessMenu.assessmentStatus = result.getString(0, "1393");
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
		titleObject.title = "\u98ce\u9669\u627f\u53d7\u80fd\u529b\u67e5\u8be2";
		titleObject.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		titleObject.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public boolean OnChildClick(View view) {
		// Tag 0 is the back button. The cast expects every clicked header child to carry an
		// Integer tag.
		if ((Integer) view.getTag() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
