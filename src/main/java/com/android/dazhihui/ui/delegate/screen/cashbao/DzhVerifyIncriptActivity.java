/*
 * Builds a status screen in code from a header, a text view and a re-check button. init sends a
 * 12796 request once at start, and each button press sends another. A reply is matched by identity
 * against the last request sent, so the answer to an older request is dropped. The reply's first
 * row is shown as four lines, each marked done or not done.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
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
 * 签约核验: after a one-key sign, reads the sign status again (12796) and shows each item.
 */
public class DzhVerifyIncriptActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {
	private DzhHeader header;
	private TextView statusView;
	/**
	 * Holds the last 12796 request sent. handleResponse compares against it by reference and
	 * ignores every other request.
	 */
	private RequestPacket statusRequest;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		statusView = new TextView(this);
		root.addView(statusView);
		Button refresh = new Button(this);
		refresh.setText("重新核验");
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryStatus();
			}
		});
		root.addView(refresh);
		setContentView(root);
		header.setListeners(this, this);
		queryStatus();
	}

	private void queryStatus() {
		// Without a trade login nothing is sent, and the text view keeps what it showed before.
		if (!TradeHelper.isLoggedIn()) {
			return;
		}
		statusRequest = new RequestPacket(new PacketData[] {new PacketData(TradeHelper.newRequest("12796").build())});
		registRequestListener(statusRequest);
		sendRequest(statusRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// The base class handles the response first. After that, only this screen's own request is
		// read.
		super.handleResponse(request, response);
		if (request != statusRequest) {
			return;
		}
		PacketData data = ((ResponsePacket2) response).packetData;
		if (!PacketData.isValid(data, this)) {
			return;
		}
		TradeResult result = TradeResult.parse(data.data);
		if (!result.isSuccess()) {
			promptTrade(result.getString("21009"));
			return;
		}
		// An empty reply leaves the previous status text as it was.
		if (result.getRowCount() == 0) {
			return;
		}
		String[] labels = {"现金宝开通", "弹性合约交易协议", "弹性合约签署确认函", "现金宝保留金额"};
		// labels and keys are parallel arrays: each label is shown with field keys[i] of row 0.
		// Only the value "1" counts as done, so an empty or missing field shows 未完成. For example,
		// 6041 = "1" gives the line 弹性合约交易协议: 已完成.
		String[] keys = {"1863", "6041", "6154", "1946"};
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			text.append(labels[i]).append(": ").append("1".equals(result.getString(0, keys[i])) ? "已完成" : "未完成")
					.append('\n');
		}
		statusView.setText(text.toString());
	}

	@Override
	public boolean OnChildClick(View v) {
		// Only a child tagged 0 closes the screen, and false is returned in every case.
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
		obj.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		obj.title = "签约核验";
		obj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}
}
