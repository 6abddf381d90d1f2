package com.android.dazhihui.push;

import com.android.dazhihui.network.packet.BatchRequest;

/**
 * Holds the request that quote pushes (2978) are delivered to.
 */
public final class PushManager {
	private static PushManager instance;
	/** The request registered for pushes; null when no screen wants them. */
	public volatile BatchRequest pushRequest;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}
}
