package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 协议/承诺书列表 (extras: "str1026" 协议类别, "title", "approriateness_code_mark"): 查询 12382,
 * 点一行打开 FundsSingleCommitmentDetail 阅读并签署; 有与适当性代码相同的产品时直接打开它。
 */
public class FundsCommitment extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private ListView listView;
	private String category;
	private String title;
	private String appropriatenessCode;
	private RequestPacket listRequest;
	private final List<FundCommitmentData> items = new ArrayList<FundCommitmentData>();
	private final List<Boolean> needSign = new ArrayList<Boolean>();

	/** 一份协议文本: 标题、代码、类型("0" 文字, "1" 网页)、网址 */
	public static class CommitmentDocument implements Serializable {
		public String title;
		public String code;
		public String type;
		public String url;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			category = extras.getString("str1026");
			title = extras.getString("title");
			appropriatenessCode = extras.getString("approriateness_code_mark");
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		listView = new ListView(this);
		root.addView(listView, new LinearLayout.LayoutParams(-1, -1));
		setContentView(root);
		header.setListeners(this, this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDetail(position);
			}
		});
		requestList();
	}

	private void requestList() {
		if (!TradeHelper.isLoggedIn()) {
			return;
		}
		TradeResult request = TradeHelper.newRequest("12382").put("1026", Functions.nonNull(category));
		listRequest = new RequestPacket(new PacketData[]{new PacketData(request.build())});
		registRequestListener(listRequest);
		sendRequest(listRequest, true);
	}

	final void openDetail(int position) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", items.get(position));
		bundle.putBoolean("isneedsign", needSign.get(position));
		Intent intent = new Intent(this, FundsSingleCommitmentDetail.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (request != listRequest) {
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
		items.clear();
		needSign.clear();
		List<String> names = new ArrayList<String>();
		int matched = -1;
		for (int i = 0; i < result.getRowCount(); i++) {
			String name = Functions.nonNull(result.getString(i, "1867"));
			String fundCode = Functions.nonNull(result.getString(i, "1090"));
			FundCommitmentData item = new FundCommitmentData();
			item.setFundCode(fundCode);
			item.setQsCode(Functions.nonNull(result.getString(i, "1115")));
			item.setCallArg(Functions.nonNull(result.getString(i, "1800")));
			// 标题\u0002协议代码\u0002类型\u0002网址, 类型 "0" 由详情页按代码取文字
			item.setGeneralInfo(name + "\u0002" + Functions.nonNull(result.getString(i, "1864")) + "\u0002" + "0" + "\u0002");
			items.add(item);
			needSign.add(!"0".equals(result.getString(i, "1871")));
			names.add(name + " " + fundCode);
			if (matched == -1 && !TextUtils.isEmpty(appropriatenessCode) && appropriatenessCode.equals(fundCode)) {
				matched = i;
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		if (matched != -1) {
			openDetail(matched);
		}
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
		titleObject.title = TextUtils.isEmpty(title) ? "\u534f\u8bae\u7b7e\u7f72" : title;
		titleObject.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		titleObject.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public boolean OnChildClick(View view) {
		if ((Integer) view.getTag() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
