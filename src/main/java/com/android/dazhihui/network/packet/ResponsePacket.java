package com.android.dazhihui.network.packet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One reply frame of the quote protocol, in the layout BatchRequest writes: the marker, the type
 * low and high bytes, a flag byte, a zero byte, the body length low and high bytes, then the body.
 * Bytes of a frame cut across two reads wait in a buffer until the rest arrives.
 */
public class ResponsePacket implements Response {
	public static final int HEADER_SIZE = 7;

	private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public ResponseBody body;
	protected byte frameMarker;
	/** 在一次批量请求中的应答序号 */
	public int packetIndex;
	/** 已被全局处理（不再派发给请求） */
	public boolean handled = false;
	/**
	 * No listener waits for it: frame marker 0, which BatchRequest.setFrameMarker gives requests
	 * sent without a listener, and which the server uses for pushes.
	 */
	public boolean unsolicited = false;

	public ResponsePacket(byte frameMarker, ResponseBody body) {
		this.frameMarker = frameMarker;
		this.body = body;
		unsolicited = frameMarker == 0;
	}

	public final byte getFrameMarker() {
		return frameMarker;
	}

	public static final class ResponseBody {
		public int type;
		public int flag;
		public byte[] data;

		public ResponseBody(int type, int flag, byte[] data) {
			this.type = type;
			this.flag = flag;
			this.data = data;
		}
	}

	/**
	 * Appends the bytes to the buffer and returns every whole frame now in it; a trailing part
	 * frame stays buffered.
	 */
	public static List<ResponsePacket> parseAll(byte[] bytes) {
		return parseFrames(buffer, bytes, false);
	}

	/** Shared by both channels; trade frames become ResponsePacket2. */
	static List<ResponsePacket> parseFrames(ByteArrayOutputStream buf, byte[] bytes, boolean trade) {
		List<ResponsePacket> out = new ArrayList<ResponsePacket>();
		synchronized (buf) {
			if (bytes != null) {
				buf.write(bytes, 0, bytes.length);
			}
			byte[] all = buf.toByteArray();
			int offset = 0;
			while (all.length - offset >= HEADER_SIZE) {
				int len = (all[offset + 5] & 255) | ((all[offset + 6] & 255) << 8);
				if (all.length - offset < HEADER_SIZE + len) {
					break;
				}
				int type = (all[offset + 1] & 255) | ((all[offset + 2] & 255) << 8);
				byte[] data = new byte[len];
				System.arraycopy(all, offset + HEADER_SIZE, data, 0, len);
				ResponseBody body = new ResponseBody(type, all[offset + 3] & 255, data);
				out.add(trade ? new ResponsePacket2(all[offset], body) : new ResponsePacket(all[offset], body));
				offset += HEADER_SIZE + len;
			}
			buf.reset();
			buf.write(all, offset, all.length - offset);
		}
		return out;
	}

	/** 清除未完成的帧缓存 */
	public static void clearBuffer() {
		synchronized (buffer) {
			buffer.reset();
		}
	}
}
