/*
 * Holds the server addresses that a dispatch reply carries and reacts to dispatch failures, as one
 * shared instance. A reply packet of type 1000 or 10001 holds two string arrays. The first gives
 * the quote host and port. From the second, one trade server is chosen, or a manual address is
 * used when one is set, and the choice is stored in Dazhihui. Network errors and timeouts raise a
 * failure count and post to a main-thread handler, which reconnects to dispatch while online. A
 * stored Callback gets onSuccess after trade addresses are set, or onConnected at once when
 * offline.
 */
package com.android.dazhihui.ui.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.AssetReader;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器地址管理：从应答包中取出服务器和交易服务器地址，失败时记录重试次数
 */
public final class ServerManager implements ResponseListener {
	private static ServerManager instance;

	public String host;
	/**
	 * -1 means no port is known; reset and an empty first server array restore it.
	 */
	public int port = -1;

	public String name = null;
	public String tag = null;
	public int state = -1;
	private int	timeout = 14;
	private boolean closed = false;

	public String serverUrl;

	public String address;
	public String backupAddress;
	public String serverName;

	public String extra;
	/**已开启的Activity列表*/
	private List<WeakReference<BaseActivity>> activities = new ArrayList<WeakReference<BaseActivity>>();

	private ServerManager() {
	}

	public String text="";

	public static ServerManager getInstance() {
		if (instance == null) {
			instance = new ServerManager();
		}
		return instance;
	}

	public void handleResponse(Request request, Response response) {
		if(!(response instanceof ResponsePacket)) { //应答包不匹配
			return;
		}
		ResponsePacket resp = (ResponsePacket)response;
		ResponsePacket.ResponseBody body = resp.body;
		// Other packets and bodies without data are ignored, leaving host, port, counts and
		// callback unchanged.
		if (body != null && body.data != null && (body.type == 1000 || body.type == 10001)) {
			PacketReader reader = new PacketReader(body.data); 		//将body数据读出
			String[] servers = reader.readStringArray();
			// 取第一个服务器地址
			if (servers.length > 0) {
				// Index 0 becomes the host and index 1 is parsed as the port; a non-numeric port
				// throws NumberFormatException out of this method.
				String[] hostPort = Functions.parseHostPort(servers[0]);
				host = hostPort[0];
				port = Integer.parseInt(hostPort[1]);
			} else {
				host = null;
				port = -1;
			}
			Functions.logError();
			//选一个交易服务器
			servers = reader.readStringArray();
			// With an empty second array nothing below runs, so the trade address, retry counts
			// and pending callback all stay as they were.
			if (servers.length != 0) {
				String item = "";
				// This broker reads the list from an asset file instead of the reply; an empty
				// file returns early and the callback stays pending.
				if (AppUtil.getBrokerId() == 8671) {
					// 该渠道从本地文件读取交易服务器列表
					item = AssetReader.read("tradeserver_list.txt");
					if (TextUtils.isEmpty(item)) {
						return;
					}
				} else {
					item = AssetReader.select(servers);
				}
				//手动设置的ip 用于测试
				if (!TextUtils.isEmpty(Dazhihui.getInstance().manualTradeAddress)) {
					item = Dazhihui.getInstance().manualTradeAddress;
				}
				Functions.logError();

				String[] hostP = Functions.parseHostPort(item);
				Dazhihui.getInstance().setTradeHost(hostP[0]);
				Dazhihui.getInstance().setTradePort(Integer.parseInt(hostP[1]));
				// The trade host and port are stored before dispatch is disabled and pending
				// dispatch requests are sent.
				NetworkManager.getInstance().setDispatchEnabled(false);
				NetworkManager.getInstance().sendPendingDispatchRequests();

				// The optional third field is stored as serverName, and only the value "1" marks
				// cross-institution.
				if (hostP.length > 2 && !TextUtils.isEmpty(hostP[2])) {
					AppUtil.setCrossInstitution("1".equals(hostP[2]));
					Dazhihui.getInstance().serverName = hostP[2];
				}

				// Success resets every failure count, and the callback is cleared so it fires once
				// per stored callback.
				clearRetryCounts();
				if (callback != null) {
					callback.onSuccess();
					callback = null;
				}
				reader.close();
			}
		}
	}

	public Bundle bundle = null;
	public BatchRequest request = null;
	public void netException(Request request, Exception ex) {
		recordFailure();
	}

	public void handleTimeout(Request request) {
		recordFailure();
	}

	public interface Callback {
		void onSuccess();

		void onConnected();
	}

	/**
	 * Counts are kept as decimal strings and rewritten on each failure, for example "2" becomes
	 * "3".
	 */
	public Map<String, String> retryCounts = new HashMap<String, String>();
	public String retryKey = "";
	// 累加当前地址的失败次数，并通知主线程处理
	private void recordFailure() {
		String key = retryKey;
		String countString = retryCounts.get(key);
		if(countString != null) {
			int count = Integer.parseInt(countString);
			retryCounts.put(key, String.valueOf(count + 1));
		}else {
			retryCounts.put(key, "1");
		}
		// Posting the message makes the reconnect run on the main looper, whichever thread
		// reported the failure.
		handler.sendEmptyMessage(0);
	}

	public final void clearRetryCounts() {
		retryCounts.clear();
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message msg) {
            NetworkManager networkManager = NetworkManager.getInstance();
            // When offline, failures are only counted and no reconnect is tried.
            if(networkManager.online) {
                networkManager.connectDispatch();
            }
		}
	};

	public final void reset() {
		host = null;
		port = -1;
	}

	public final void finishActivities() {
		// Entries whose activity has already been collected are skipped, and the list is emptied
		// afterwards.
		closed = true;
		for (int i = 0; i < activities.size(); i++) {
			WeakReference<BaseActivity> reference = activities.get(i);
			if (reference != null && reference.get() != null) {
				reference.get().finish();
			}
		}
		activities.clear();
	}

	public Callback callback;
	/** 营业部类型与代码，交易登录时取用 */
	public String departType;
	public String departCode;
	/** 连接提示的定时任务，连不上调度时取消 */
	public java.util.TimerTask showTask;

	/** Keeps the callback and asks the dispatch server for the server lists when online. */
	public final void requestServers(Callback callback) {
		setCallback(callback);
		// When offline, setCallback has already sent onConnected and dropped the callback, so no
		// dispatch request is sent.
		if (NetworkManager.getInstance().online) {
			NetworkManager.getInstance().setDispatchEnabled(true);
			NetworkManager.getInstance().connectDispatch();
		}
	}

	public final void setCallback(Callback callback) {
		this.callback = callback;
		// When online, the callback is kept until handleResponse calls onSuccess.
		if (!NetworkManager.getInstance().online) {
			if (this.callback != null) {
				this.callback.onConnected();
				this.callback = null;
			}
		}
	}
}
