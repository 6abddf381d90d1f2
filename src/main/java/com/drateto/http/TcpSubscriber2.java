package com.drateto.http;

import com.drateto.sdk.model.Callback;
import com.drateto.quote.request.QuoteRequest;
import com.drateto.sdk.request.RequestTask;

final class TcpSubscriber2 extends QuoteRequest {

	Listener listener;

	@Override
	protected final void reset(String buffer) {
		// Exceptions from the listener are swallowed here.
		try {
			listener.onMessage(buffer);
		} catch (Exception e) {
		}
	
	}

	/**
	 * Sends a v3 request on WorkerPool and keeps the listener for reset callbacks.
	 */
	protected final void request(String[] codes, Listener listener) {
		this.listener = listener;
		apiversion = "v3";
		int[] ka={-2};
		WorkerPool.execute(new RequestTask(this, codes,ka, listener));
		
	}

	protected interface Listener extends Callback {

		void onMessage(String buffer);
	}

}
