/*
 * Recovers after a connection error. When the network is up, a server switch waits on the
 * CodeList's AuthChecker; once that reports ready, ServerIpManager is asked to change the tcp
 * server for each market key from initTcpConnect. In every case the CodeList is then drained and
 * the manager resubscribes every stored bucket.
 */
package com.drateto.http;

import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.util.AuthChecker;

import java.util.Map;

final class ResubscribeTask implements Runnable {
	final TcpManager manager;
	final CodeList codeList;
	final String code;

	ResubscribeTask(TcpManager manager,final CodeList codeList, final String code) {
		this.manager=manager;
		this.codeList = codeList;
		this.code = code;
	}

	@Override
	public void run() {
		if (NetworkManager.isNetworkAvailable(ServerIpManager.context)) {
			// The checker is kept on the CodeList so that successive errors share it, and it is
			// cleared once ready so the next error starts a new one.
			if (codeList.authChecker == null) {
				codeList.authChecker = new AuthChecker(1);
			}
			AuthChecker ac = codeList.authChecker;
			boolean ready = ac.isReady();
			if (!ready) {
				ac.counter.decrementAndGet();
			} else {
				try {
					ready = ac.isReady();
					if (ready) {
						codeList.authChecker = null;
					}
					if (DeviceInfo.getApiVersion().equals("2")) {
						for (Map.Entry entry : codeList
								.initTcpConnect().entrySet()) {
							// Under API version 2, keys containing hk use tcp plus the key, and
							// other keys add an l2 suffix.
							if (((String) entry.getKey()).contains("hk")) {
								ServerIpManager.getInstance()
										.changeTcpServerIp(
												"tcp"
														+ (String) entry.getKey(),
										code);
							} else {
								ServerIpManager.getInstance()
										.changeTcpServerIp(
												"tcp"
														+ (String) entry.getKey()
														+ "l2", code);
							}
						}
					} else {
						for (Map.Entry entry : codeList
								.initTcpConnect().entrySet()) {
							ServerIpManager.getInstance()
									.changeTcpServerIp(
											"tcp" + (String) entry.getKey(),
											code);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		// When the network is still down, the drain and resubscribe below are delayed by 2
		// seconds.
		if (!NetworkManager.isNetworkAvailable(ServerIpManager.context)) {
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
			}
		}
		codeList.drainCodes();
		manager.resubscribeAll();
	}
}
