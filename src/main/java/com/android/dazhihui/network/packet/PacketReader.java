package com.android.dazhihui.network.packet;

import java.io.UnsupportedEncodingException;

/**
 * Reads a packet body in the order RequestPacket2 writes it: little-endian numbers, strings and
 * arrays with a 2-byte count before them. Reading past the end yields zeros and empty values.
 */
public class PacketReader {
	private byte[] data;
	private int offset;

	public PacketReader(byte[] data) {
		this.data = data == null ? new byte[0] : data;
	}

	public final int available() {
		return data == null ? 0 : data.length - offset;
	}

	public final int readByte() {
		if (available() < 1) {
			offset = data == null ? 0 : data.length;
			return 0;
		}
		return data[offset++];
	}

	private int readUnsignedByte() {
		return readByte() & 255;
	}

	public final int readShort() {
		return (short) (readUnsignedByte() | (readUnsignedByte() << 8));
	}

	private int readUnsignedShort() {
		return readShort() & 0xFFFF;
	}

	public final int readInt() {
		return readUnsignedShort() | (readUnsignedShort() << 16);
	}

	public final long readLong() {
		long low = readInt() & 0xFFFFFFFFL;
		long high = readInt() & 0xFFFFFFFFL;
		return low | (high << 32);
	}

	/**
	 * Variable-length signed int: 7 bits a byte, low bits first, the high bit set on every byte but
	 * the last; bit 6 of the last byte is the sign.
	 */
	public final int readVarInt() {
		int result = 0;
		int shift = 0;
		int b;
		do {
			if (available() < 1) {
				return result;
			}
			b = data[offset++] & 255;
			result |= (b & 0x7F) << shift;
			shift += 7;
		} while ((b & 0x80) != 0 && shift < 35);
		if (shift < 32 && (b & 0x40) != 0) {
			result |= -1 << shift;
		}
		return result;
	}

	private byte[] readBytes(int count) {
		int n = Math.max(0, Math.min(count, available()));
		byte[] out = new byte[n];
		if (n == 0) {
			return out;
		}
		System.arraycopy(data, offset, out, 0, n);
		offset += n;
		return out;
	}

	/** 2字节长度 + 内容 */
	private byte[] readByteArray() {
		return readBytes(readUnsignedShort());
	}

	public final String readString() {
		try {
			return new String(readByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public final String[] readStringArray() {
		int count = readUnsignedShort();
		String[] out = new String[count];
		for (int i = 0; i < count; i++) {
			out[i] = readString();
		}
		return out;
	}

	public final int[] readIntArray() {
		int count = readUnsignedShort();
		int[] out = new int[count];
		for (int i = 0; i < count; i++) {
			out[i] = readInt();
		}
		return out;
	}

	public final void close() {
		data = null;
		offset = 0;
	}
}
