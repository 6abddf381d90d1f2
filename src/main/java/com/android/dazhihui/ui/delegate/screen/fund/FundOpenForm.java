/*
 * Opens a fund account. init reads the company code and optional suitability tag from the extras,
 * then builds the header, a company line and an 开户 button. The button sends one 11924 request and
 * keeps it so handleResponse can match the reply by identity. A successful reply sets RESULT_OK
 * for the opener and prompts; a failed one shows the server's 21009 message. The header's child
 * tagged 0 closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 基金开户: opens a fund account at the company chosen in FundCompanyTable (11924 with 1115 the
 * company code, extra ""; "cname" its name; "str6225" the suitability result, when there is one).
 * The result is RESULT_OK once the account is opened.
 */
public class FundOpenForm extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {
	private DzhHeader header;
	/**
	 * Null when the extra is absent; the request then carries "" for 1115.
	 */
	private String companyCode;
	/**
	 * Optional. Field 6225 is added only when this is non-empty.
	 */
	private String sourceTag;
	/**
	 * Replaced on every click, so after two quick clicks only the second reply is handled.
	 */
	private RequestPacket openRequest;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		companyCode = extras.getString("");
		sourceTag = extras.getString("str6225");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		TextView company = new TextView(this);
		company.setText("基金公司: " + extras.getString("cname") + " (" + companyCode + ")");
		root.addView(company);
		Button open = new Button(this);
		open.setText("开户");
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not logged in, nothing is built or sent.
				if (!TradeHelper.isLoggedIn()) {
					return;
				}
				TradeResult request = TradeHelper.newRequest("11924").put("1115", companyCode != null ? companyCode : "")
						.put("1011", "");
				if (!TextUtils.isEmpty(sourceTag)) {
					request.put("6225", sourceTag);
				}
				openRequest = new RequestPacket(new PacketData[] {new PacketData(request.build())});
				registRequestListener(openRequest);
				sendRequest(openRequest, true);
			}
		});
		root.addView(open);
		setContentView(root);
		header.setListeners(this, this);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// This listener can receive replies to other requests, and those are ignored.
		if (request != openRequest) {
			return;
		}
		PacketData data = ((ResponsePacket2) response).packetData;
		if (!PacketData.isValid(data, this)) {
			return;
		}
		TradeResult result = TradeResult.parse(data.data);
		if (result.isSuccess()) {
			// RESULT_OK is recorded only on success; a failed reply leaves the activity's result
			// untouched.
			setResult(RESULT_OK);
			promptTrade("开户申请已提交", true);
		} else {
			promptTrade(result.getString("21009"));
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// A child tagged 0 finishes the screen. Every click returns false, including that one.
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
		obj.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		obj.title = "基金开户";
		obj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		// The header passed in replaces the field, so changeLookFace refreshes that instance.
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}
}
