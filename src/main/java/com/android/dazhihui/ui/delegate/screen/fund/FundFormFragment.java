package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * Base of the open-end fund pages of FundFragmentActivity (redeem, dividend, conversion): a fund
 * code, the page's own fields and a submit button. "category" is the function the opener chose.
 */
public abstract class FundFormFragment extends DelegateBaseFragment {
	protected LinearLayout form;
	protected EditText codeEdit;
	protected int category;
	private RequestPacket submitRequest;

	/** Adds the page's own fields to form. */
	protected abstract void addFields();

	/** The request for the code entered, or null when a field is missing. */
	protected abstract TradeResult buildRequest(String code);

	/** Sends the request; pages that confirm first override this. */
	protected void onSubmit(TradeResult request) {
		send(request);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		category = getArguments() != null ? getArguments().getInt("category", 0) : 0;
		form = new LinearLayout(getActivity());
		form.setOrientation(LinearLayout.VERTICAL);
		codeEdit = addField("基金代码");
		codeEdit.setText(getActivity().getIntent().getStringExtra("codes")); // the fund quote's 下单 hands its fund over
		addFields();
		Button submit = new Button(getActivity());
		submit.setText("确定");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					promptTrade("请输入基金代码");
					return;
				}
				TradeResult request = buildRequest(code);
				if (request != null && TradeHelper.isLoggedIn()) {
					onSubmit(request);
				}
			}
		});
		form.addView(submit);
		return form;
	}

	protected EditText addField(String label) {
		TextView text = new TextView(getActivity());
		text.setText(label);
		form.addView(text);
		EditText edit = new EditText(getActivity());
		edit.setSingleLine(true);
		form.addView(edit);
		return edit;
	}

	protected final void send(TradeResult request) {
		submitRequest = new RequestPacket(new PacketData[] {new PacketData(request.build())});
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (request != submitRequest) {
			return;
		}
		PacketData data = ((ResponsePacket2) response).packetData;
		if (!PacketData.isValid(data, getActivity())) {
			return;
		}
		TradeResult result = TradeResult.parse(data.data);
		if (result.isSuccess()) {
			FundEntrust.state = 1;
			promptTrade("委托已提交");
		} else {
			promptTrade(result.getString("21009"));
		}
	}
}
