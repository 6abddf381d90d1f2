/*
 * Response that carries a raw byte array, stored as given.
 */
package com.android.dazhihui.network.packet;

public final class ByteResponse implements Response {

	public byte[] data;

	public ByteResponse() {
	}

	public ByteResponse(byte[] data) {
		this.data = data;
	}
}
