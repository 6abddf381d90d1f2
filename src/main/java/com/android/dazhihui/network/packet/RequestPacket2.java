package com.android.dazhihui.network.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * One sub-packet of the quote protocol: a type and a body. BatchRequest frames the body; numbers
 * are written little-endian, strings and byte arrays with a 2-byte length before them.
 */
public class RequestPacket2 {
	public int type;
	public String name = "";
	public String label = "";
	public ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	public DataOutputStream dataStream = new DataOutputStream(byteStream);

	public RequestPacket2() {
	}

	public RequestPacket2(int type) {
		this.type = type;
	}

	/** 写入一个字节 */
	public final void writeByte(int value) {
		byteStream.write(value & 255);
	}

	public final void write(int value) {
		writeByte(value);
	}

	public final void writeShort(int value) {
		byteStream.write(value & 255);
		byteStream.write((value >>> 8) & 255);
	}

	public final void writeInt(int value) {
		writeShort(value);
		writeShort(value >>> 16);
	}

	public final void write(long value) {
		writeInt((int) value);
		writeInt((int) (value >>> 32));
	}

	/** 写入字符串：2字节长度 + UTF-8字节 */
	public final void writeString(String value) {
		byte[] bytes;
		try {
			bytes = (value == null ? "" : value).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = new byte[0];
		}
		write(bytes);
	}

	public final void write(String value) {
		writeString(value);
	}

	/** 写入字节数组：2字节长度 + 内容 */
	public final void write(byte[] value) {
		if (value == null) {
			value = new byte[0];
		}
		writeShort(value.length);
		byteStream.write(value, 0, value.length);
	}

	/** 写入代码表：2字节个数 + 各代码字符串 */
	public final void setCodes(List<String> codes) {
		writeShort(codes == null ? 0 : codes.size());
		if (codes != null) {
			for (String code : codes) {
				writeString(code);
			}
		}
	}

	/** 写入原始字节，不带长度 */
	public final void writeData(byte[] value) {
		if (value != null) {
			byteStream.write(value, 0, value.length);
		}
	}

	/**
	 * Appends a sub-packet: its type, a zero attribute and its body length (2 bytes each), then
	 * the body; PacketReader reads them back with readShort.
	 */
	public final void addSubPacket(RequestPacket2 sub) {
		byte[] body = sub.getBytes();
		writeShort(sub.type);
		writeShort(0);
		writeShort(body.length);
		writeData(body);
	}

	private byte[] getBytes() {
		return byteStream == null ? new byte[0] : byteStream.toByteArray();
	}
}
