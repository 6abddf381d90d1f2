/*
 * Relays market-login results to registered token listeners. The singleton subscribes to
 * UserManager login events when it is created. When a login ends logged out, it sends "NoToken" to
 * every listener; when a login ends logged in, it asks UserManager for a token. Listeners sit in a
 * static list that the static methods and the login callback share.
 */
package com.android.dazhihui;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class LoginTokenManager {
	private static LoginTokenManager instance;

	public static LoginTokenManager getInstance() {
		if (instance == null)
			instance = new LoginTokenManager();
		return instance;
	}

	private UserManager userManager;

	/**
	 * Login events reach this class only after getInstance has first run.
	 */
	private LoginTokenManager() {
		userManager = UserManager.getInstance();
		userManager.addLoginListener(loginListener);
	}

	private int tokenRetryLimit = 1;
	private int tokenRetryCount = 1;

	Handler handler;
	Runnable loginCheckTask = new Runnable() {
		@Override
		public void run() {
			userManager.isLogin();
		}
	};

	LoginListener loginListener = new LoginListener() {
		@Override
		public void onLoginEvent(LoginEvent event) {
			// 登录结束但未登录成功时，通知所有监听者没有token
			if (event == LoginEvent.END_LOGIN && !userManager.isLogin()) {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onTokenResult("NoToken");
				}
				if (handler != null)
					handler.removeCallbacks(loginCheckTask);
			} else if (event == LoginEvent.END_LOGIN) {
				userManager.requestToken();
			}
		}

	};

	public static String getDefaultToken() {
		UserManager.getInstance();
		return "NoToken";
	}

	private static List<LoginTokenListener> listeners = new ArrayList<LoginTokenListener>();

	/**
	 * Skips null and duplicates, so each listener is told once per result.
	 */
	public static void addListener(LoginTokenListener l) {
		if (!listeners.contains(l) && l != null) {
			listeners.add(l);
		}

	}

	public static void removeListener(LoginTokenListener l) {
		listeners.remove(l);
	}

	/** Hands the token of the market login (2972/151 reply) to every listener. */
	static void onToken(String token) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onTokenResult(token);
		}
	}

	public static interface LoginTokenListener {
		/**
		 * token结果的回调
		 * 
		 * @param hqToken
		 *            登录结束但未登录时为"NoToken"
		 */
		void onTokenResult(String hqToken);
	}

	public List<Object> tokenHolders = new ArrayList<Object>();

	public boolean loginPending = false;
}
