package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

import java.util.ArrayList;

/**
 * 电子签名: shows the agreements to sign and signs each unsigned one with 12378 (1864 agreement,
 * 1868 document code, 1800 business number). The agreements come either as extras ("id_protocol",
 * "id_document" as the 0x02 separated list, "id_callARG", "id_prompttext") or as an
 * "ElecSignInfo". The result is 2 once every agreement is signed (its callers then ask for the sign state again).
 */
public class CashBaoElectronSign extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {

	/** One document of the list: name, code, flag ("0" still to sign), extra. */
	public static class SignDocument {
		public String name;
		public String code;
		public String flag;
		public String extra;
	}

	private DzhHeader header;
	private String title;
	private String protocol;
	private String business;
	private final ArrayList<SignDocument> documents = new ArrayList<SignDocument>();
	private int signIndex;
	/** CashBaoOneKeySignActivity's signType: 1 弹性合约交易协议, 2 弹性合约签署确认函, whose read state a full signing sets. */
	private int signType;
	private RequestPacket signRequest;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		String prompt;
		ElecSignInfo info = extras.getParcelable("ElecSignInfo");
		signType = extras.getInt("SignType");
		if (info != null) {
			title = info.title;
			prompt = info.information;
			protocol = info.templateNo;
			business = info.business;
			for (ProtocolInfo p : info.protocols) {
				SignDocument document = new SignDocument();
				document.name = p.name;
				document.code = p.code;
				document.flag = p.flag;
				document.extra = p.extra;
				documents.add(document);
			}
		} else {
			title = extras.getString("name_Mark");
			prompt = extras.getString("id_prompttext");
			protocol = extras.getString("id_protocol");
			business = extras.getString("id_callARG");
			parseDocuments(extras.getString("id_document"));
		}
		if (title == null || title.length() == 0) {
			title = "电子签名";
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		ScrollView scroll = new ScrollView(this);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView promptView = new TextView(this);
		promptView.setText(prompt != null ? prompt : "");
		content.addView(promptView);
		for (SignDocument document : documents) {
			TextView name = new TextView(this);
			name.setText("《" + document.name + "》" + ("0".equals(document.flag) ? "" : " 已签署"));
			content.addView(name);
		}
		final CheckBox agree = new CheckBox(this);
		agree.setText("本人已阅读并同意以上协议");
		content.addView(agree);
		Button sign = new Button(this);
		sign.setText("签署");
		sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!agree.isChecked()) {
					promptTrade("请先阅读并同意协议");
					return;
				}
				signIndex = 0;
				signNext();
			}
		});
		content.addView(sign);
		scroll.addView(content);
		root.addView(scroll);
		setContentView(root);
		header.setListeners(this, this);
	}

	// The list holds four fields per document, separated by 0x02; a short last group is dropped.
	private void parseDocuments(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		String[] parts = text.split("\u0002", -1);
		if (parts.length < 4) {
			SignDocument document = new SignDocument();
			document.name = text;
			document.code = text;
			document.flag = "0";
			documents.add(document);
			return;
		}
		for (int i = 0; i + 3 < parts.length; i += 4) {
			SignDocument document = new SignDocument();
			document.name = parts[i];
			document.code = parts[i + 1];
			document.flag = parts[i + 2];
			document.extra = parts[i + 3];
			documents.add(document);
		}
	}

	// Sends the next document still to sign; when none is left the signing is done.
	private void signNext() {
		while (signIndex < documents.size() && !"0".equals(documents.get(signIndex).flag)) {
			signIndex++;
		}
		if (signIndex >= documents.size()) {
			if (signType == 1) {
				CashBaoOneKeySignActivity.elecContractReadState = 0;
			} else if (signType == 2) {
				CashBaoOneKeySignActivity.elecSignReadState = 0;
			}
			setResult(2);
			promptTrade("签署完成", true);
			return;
		}
		if (!TradeHelper.isLoggedIn()) {
			return;
		}
		SignDocument document = documents.get(signIndex);
		TradeResult request = TradeHelper.newRequest("12378").put("1864", protocol != null ? protocol : "")
				.put("1868", document.code != null ? document.code : "").put("1800", business != null ? business : "");
		signRequest = new RequestPacket(new PacketData[] {new PacketData(request.build())});
		registRequestListener(signRequest);
		sendRequest(signRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (request != signRequest) {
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
		documents.get(signIndex).flag = "1";
		signIndex++;
		signNext();
	}

	@Override
	public boolean OnChildClick(View v) {
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
		obj.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		obj.title = title;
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
