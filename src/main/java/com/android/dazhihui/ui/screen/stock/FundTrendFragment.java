package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.FundLineView;
import com.android.dazhihui.util.ColorUtils;

import java.util.ArrayList;

/**
 * 基金走势页: 2311 取基金("code")的净值历史(条数 short, 每条日期、净值、累计净值三个 int), 交给宿主
 * (FundLineView.LineDataListener)画走势线, 本页列出最近一条。
 */
public class FundTrendFragment extends BaseFragment implements DzhHeader.TitleListener {
	private String stockCode;
	private TextView textView;
	private BatchRequest request;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		stockCode = getArguments() == null ? null : getArguments().getString("code");
		textView = new TextView(getActivity());
		textView.setPadding(24, 24, 24, 24);
		return textView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void refresh() {
		RequestPacket2 packet = new RequestPacket2(2311);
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
		if (body == null || body.type != 2311 || body.data == null) {
			return;
		}
		PacketReader reader = new PacketReader(body.data);
		int count = reader.readShort();
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Integer> values = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			labels.add(String.valueOf(reader.readInt()));
			values.add(reader.readInt());
			reader.readInt();
		}
		reader.close();
		if (getActivity() instanceof FundLineView.LineDataListener) {
			((FundLineView.LineDataListener) getActivity()).setLineData(count == 0 ? null : labels, values);
		}
		textView.setText(count == 0 ? "暂无净值数据" : labels.get(count - 1) + "  " + ColorUtils.formatPrice(values.get(count - 1), 4));
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject title) {
	}

	@Override
	public void getTitle(DzhHeader header) {
	}
}
