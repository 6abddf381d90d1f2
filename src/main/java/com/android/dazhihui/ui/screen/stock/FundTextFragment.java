package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 基金概况页: 2312 取基金("code")的概况(条数 short, 每条标题、内容两个 string), 逐条列出。
 */
public class FundTextFragment extends BaseFragment implements DzhHeader.TitleListener {
	private String stockCode;
	private TextView textView;
	private BatchRequest request;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		stockCode = getArguments() == null ? null : getArguments().getString("code");
		ScrollView scroll = new ScrollView(getActivity());
		textView = new TextView(getActivity());
		textView.setPadding(24, 24, 24, 24);
		scroll.addView(textView);
		return scroll;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void refresh() {
		RequestPacket2 packet = new RequestPacket2(2312);
		packet.writeString(stockCode);
		request = new BatchRequest(packet);
		registRequestListener(request);
		sendRequest(request);
	}

	@Override
	public void handleResponse(Request req, Response response) {
		if (req != request || !(response instanceof ResponsePacket)) {
			return;
		}
		ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
		if (body == null || body.type != 2312 || body.data == null) {
			return;
		}
		PacketReader reader = new PacketReader(body.data);
		int count = reader.readShort();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			text.append(reader.readString()).append('\n').append(reader.readString()).append("\n\n");
		}
		reader.close();
		textView.setText(text.toString().trim());
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject title) {
	}

	@Override
	public void getTitle(DzhHeader header) {
	}
}
