/*
 * A QuoteRequest that forwards each buffer passed to reset to its Listener, swallowing listener
 * errors; request stores the listener, sets apiVersion to v3 and runs a QuoteRequestTask on
 * WorkerPool.
 */
package com.drateto.http;

import com.drateto.sdk.response.Callback;
import com.drateto.quote.request.QuoteRequest;
import com.drateto.quote.request.QuoteRequestTask;

final class TcpSubscriber2 extends QuoteRequest {

	Listener listener;

	@Override
	public final void reset(String buffer) {
		try {
			listener.onMessage(buffer);
		} catch (Exception e) {
		}
	
	}

	protected final void request(String[] codes, Listener listener) {
		this.listener = listener;
		apiVersion = "v3";
		int[] ka={-2};
		WorkerPool.execute(new QuoteRequestTask(this, codes,ka, listener));
		
	}

	protected interface Listener extends Callback {

		void onMessage(String buffer);
	}

}
