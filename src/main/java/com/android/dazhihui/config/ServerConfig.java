package com.android.dazhihui.config;

import android.content.Context;

import com.android.dazhihui.util.AppUtil;

/**
 * The servers the trade side asks for its trade server, loaded from the app configuration.
 */
public final class ServerConfig {
	private static ServerConfig instance;
	/** "host:port" each; null until loaded. */
	public String[] servers;

	private ServerConfig() {
	}

	public static synchronized ServerConfig getInstance() {
		if (instance == null) {
			instance = new ServerConfig();
		}
		return instance;
	}

	public void load(Context context) {
		servers = AppUtil.getDispatchServers();
	}
}
