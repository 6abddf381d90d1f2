package com.android.dazhihui.network.packet;

import com.android.dazhihui.ui.delegate.model.PacketData;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Reply frame of the delegate (trade) channel; same frame layout as ResponsePacket, the body
 * read back as a PacketData of the frame's type (PacketData.decode).
 */
public class ResponsePacket2 extends ResponsePacket {
	private static final ByteArrayOutputStream tradeBuffer = new ByteArrayOutputStream();

	public PacketData packetData;
	/** 交易服务号：应答帧的类型 */
	public int serviceId;

	public ResponsePacket2(byte frameMarker, ResponseBody body) {
		super(frameMarker, body);
		serviceId = body.type;
		packetData = PacketData.decode(body.type, body.data);
	}

	/** 解析交易通道收到的字节，半帧留待下次 */
	public static List<ResponsePacket> parseTradePackets(byte[] bytes) {
		return parseFrames(tradeBuffer, bytes, true);
	}

	public static void resetBuffer() {
		synchronized (tradeBuffer) {
			tradeBuffer.reset();
		}
	}
}
