package com.android.dazhihui.ui.screen.stock;

import android.content.Context;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * A page of FundScreen: on each resume asks packetType() for the fund of the argument "code" and
 * hands the reply's rows (a short count, then the rows) to showRows.
 */
public abstract class FundInfoFragment extends BaseFragment implements DzhHeader.TitleListener {
	private BatchRequest request;

	protected abstract int packetType();

	/** Shows the count rows that reader stands before. */
	protected abstract void showRows(PacketReader reader, int count);

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void refresh() {
		RequestPacket2 packet = new RequestPacket2(packetType());
		packet.writeString(getArguments() == null ? null : getArguments().getString("code"));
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
		if (body == null || body.type != packetType() || body.data == null) {
			return;
		}
		PacketReader reader = new PacketReader(body.data);
		showRows(reader, reader.readShort());
		reader.close();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject title) {
	}

	@Override
	public void getTitle(DzhHeader header) {
	}
}
