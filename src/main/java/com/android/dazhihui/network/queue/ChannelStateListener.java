package com.android.dazhihui.network.queue;

/**
 * Told by an HttpChannel of its state (0 closed, 1 connecting, 2 connected) and of socket errors;
 * called on the channel's thread.
 */
public interface ChannelStateListener {
	void onStateChanged(int state);

	void onError(Exception ex);
}
