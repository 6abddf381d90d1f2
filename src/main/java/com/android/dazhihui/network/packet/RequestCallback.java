package com.android.dazhihui.network.packet;

/**
 * Step run by Request.parse() once the reply it waits for has been handled; it names the listener
 * to which the handler reports a failure of that step.
 */
public abstract class RequestCallback {
	private ResponseListener listener;

	public RequestCallback(ResponseListener listener) {
		this.listener = listener;
	}

	public final ResponseListener getListener() {
		return listener;
	}

	public final void execute() {
		onRequestDone();
	}

	public abstract void onRequestDone();
}
