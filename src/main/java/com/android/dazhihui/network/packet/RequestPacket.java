package com.android.dazhihui.network.packet;

import com.android.dazhihui.ui.delegate.model.PacketData;

/**
 * Trade request on the delegate (dispatch) channel: each PacketData becomes one frame whose type
 * is the PacketData type and whose body is PacketData.encode(), sent as it is (no heartbeat
 * packets).
 */
public class RequestPacket extends BatchRequest {
	/** 交易服务号：第一个数据包的类型，部分平台按它匹配应答 */
	public int serviceId;

	public RequestPacket(PacketData[] datas) {
		setMode(Mode.MODE_DEFAULT);
		setSendType(SendType.TYPE_RAW);
		if (datas != null) {
			for (PacketData data : datas) {
				if (data == null) {
					continue;
				}
				RequestPacket2 packet = new RequestPacket2(data.type);
				packet.writeData(data.encode());
				addPacket(packet);
			}
			if (datas.length > 0 && datas[0] != null) {
				serviceId = datas[0].type;
			}
		}
	}
}
