package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
 * 分级基金场内申购/认购 tab (12896, 1026 "2" 申购 / "1" 认购): argument "tag" shengou or rengou.
 */
public class StructuredFundShengouOrRengou extends DelegateBaseFragment {
	private Spinner accountSpinner;
	private EditText codeEdit;
	private EditText amountEdit;
	private RequestPacket entrustRequest;

	private boolean isPurchase() {
		return getArguments() == null || !"rengou".equals(getArguments().getString("tag"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		String[] accounts = new String[TradeHelper.accounts == null ? 0 : TradeHelper.accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			accounts[i] = TradeHelper.accounts[i][1];
		}
		accountSpinner = new Spinner(getActivity());
		accountSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, accounts));
		root.addView(accountSpinner);
		codeEdit = addField(root, "基金代码");
		amountEdit = addField(root, isPurchase() ? "申购金额" : "认购金额");
		amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		Button submit = new Button(getActivity());
		submit.setText(isPurchase() ? "申购" : "认购");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		root.addView(submit);
		return root;
	}

	private EditText addField(LinearLayout root, String label) {
		TextView text = new TextView(getActivity());
		text.setText(label);
		root.addView(text);
		EditText edit = new EditText(getActivity());
		edit.setSingleLine(true);
		root.addView(edit);
		return edit;
	}

	private void submit() {
		String code = codeEdit.getText().toString().trim();
		String amount = amountEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code) || TextUtils.isEmpty(amount)) {
			promptTrade("请输入基金代码和金额");
			return;
		}
		if (!TradeHelper.isLoggedIn() || TradeHelper.accounts == null || TradeHelper.accounts.length == 0) {
			return;
		}
		String[] account = TradeHelper.accounts[accountSpinner.getSelectedItemPosition()];
		TradeResult request = TradeHelper.newRequest("12896").put("1026", isPurchase() ? "2" : "1")
				.put("1021", account[0]).put("1019", account[1]).put("1036", code).put("1040", amount);
		entrustRequest = new RequestPacket(new PacketData[] {new PacketData(request.build())});
		registRequestListener(entrustRequest);
		sendRequest(entrustRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (request != entrustRequest) {
			return;
		}
		PacketData data = ((ResponsePacket2) response).packetData;
		if (!PacketData.isValid(data, getActivity())) {
			return;
		}
		TradeResult result = TradeResult.parse(data.data);
		if (result.isSuccess()) {
			promptTrade("委托已提交");
			amountEdit.setText("");
		} else {
			promptTrade(result.getString("21009"));
		}
	}
}
