package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金持仓页: 2315 取基金("code")的重仓股(条数 short, 每条代码、名称 string, 占净值比 int 万分之一)。
 */
public class FundHoldFragment extends BaseFragment implements DzhHeader.TitleListener {
	private String stockCode;
	private TableLayoutGroup table;
	private BatchRequest request;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		stockCode = getArguments() == null ? null : getArguments().getString("code");
		table = new TableLayoutGroup(getActivity());
		table.setHeaderColumn(new String[] { "名称", "代码", "占净值比" });
		return table;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void refresh() {
		RequestPacket2 packet = new RequestPacket2(2315);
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
		if (body == null || body.type != 2315 || body.data == null) {
			return;
		}
		PacketReader reader = new PacketReader(body.data);
		int count = reader.readShort();
		List<TableLayoutGroup.RowData> rows = new ArrayList<TableLayoutGroup.RowData>();
		for (int i = 0; i < count; i++) {
			TableLayoutGroup.RowData row = new TableLayoutGroup.RowData();
			row.code = reader.readString();
			row.values = new String[] { reader.readString(), row.code, ColorUtils.formatPrice(reader.readInt(), 2) + "%" };
			row.colors = new int[] { -1, -1, -1 };
			rows.add(row);
		}
		reader.close();
		table.clearData();
		table.refreshData(rows, 0);
	}

	@Override
	public void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		if (table != null) {
			table.changeLookFace(face);
		}
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject title) {
	}

	@Override
	public void getTitle(DzhHeader header) {
	}
}
