/*
 * Request carrying a string payload; its release does nothing, so no replies are counted.
 */
package com.android.dazhihui.network.packet;

public class SimpleRequest extends BaseRequest {
	public String payload;

	@Override
	public final void release() {

	}
}
