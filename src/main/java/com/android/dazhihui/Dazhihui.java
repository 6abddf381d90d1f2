package com.android.dazhihui;

import android.text.TextUtils;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.crypto.RsaCipher;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The application state: version and upgrade notice, theme, screen size, the quote and trade
 * servers in use and the client's identity. One instance, reached through Holder.
 */
public class Dazhihui implements ResponseListener {
	public static Dazhihui instance;

	/** Holds the one instance. */
	public static final class Holder {
		public static Dazhihui getInstance() {
			return Dazhihui.getInstance();
		}
	}

	/** A quote server, "host:port". */
	public static final class HostItem {
		public String address;

		public HostItem(String address) {
			this.address = address;
		}
	}

	public static Dazhihui getInstance() {
		if (instance == null) {
			instance = new Dazhihui();
		}
		return instance;
	}

	/** Display theme. */
	public LookFace theme = LookFace.BLACK;
	public boolean isDebug;
	/** Installed version name, the latest version offered and its download address. */
	public String currentVersion = "";
	public String latestVersion;
	public String downloadUrl;
	/** Description of the new version. */
	public String newVersion;
	/** True when the new version must be installed. */
	public boolean forceUpgrade;
	/** 1: do not remind of this update again. */
	public int updateTipState;
	/** Notice page address and notice text shown once at start. */
	public String noticeUrl;
	public String noticeText;
	public String tipInfo;
	/** Home function items by funid + name. */
	public LinkedHashMap<String, FunctionItemInfo> functionItems = new LinkedHashMap<String, FunctionItemInfo>();
	public int screenWidth;
	public int screenHeight;
	/** Status bar height, 0 until measured. */
	public int statusC;
	public float fontScale = 1f;
	/** Identity sent to the dispatch server. */
	public String appId = "";
	public int clientType;
	public String accountNumber;
	public String clientInfo;
	/** Server name given by the dispatch reply, a trade address typed in for testing, and the trade server in use (null until the dispatch reply names one). */
	public String serverName;
	public String manualTradeAddress;
	public String tradeHost;
	public int tradePort;
	/** Quote (main) server in use. */
	public String currentHost;
	public int currentPort;
	/** Secondary server in use (address and port). */
	public String lastHost;
	public int sessionId;
	/** Dispatch servers. */
	public String[] hostAddresses = new String[0];
	public int[] hostPorts = new int[0];
	/** Extra packets added to trade requests. */
	public boolean attachQuotePacket;
	public boolean attachExtraPacket;
	public int quoteFrom;
	public int quoteSize;
	public int extraValue;
	public boolean encryptEnabled;
	public boolean isLoggedInState;
	public boolean autoLogin;
	/** Usage statistics are recorded until the server's 3000 reply turns them off. */
	public boolean statisticEnabled = true;
	public boolean statisticDetailEnabled;
	private RsaCipher dataCache = new RsaCipher();
	private volatile List<HostItem> hostList = new ArrayList<HostItem>();

	private Dazhihui() {
		loadServers();
	}

	/** Takes the dispatch and quote server lists from the configuration. */
	public void loadServers() {
		setDispatchServers(AppUtil.getDispatchServers());
		List<HostItem> hosts = new ArrayList<HostItem>();
		for (String address : AppUtil.getQuoteServers()) {
			hosts.add(new HostItem(address.trim()));
		}
		hostList = hosts;
	}

	/** Loads the server lists and the stored settings: theme, app id, update reminder, auto login and the quote refresh interval. */
	public void load() {
		loadServers();
		SettingsStore settings = SettingsStore.getInstance();
		theme = settings.getInt("dzh_look_face", 0) == 1 ? LookFace.WHITE : LookFace.BLACK;
		appId = settings.getString("APP_ID");
		updateTipState = settings.getInt("UPDATE_TIP_STATE", 0);
		autoLogin = settings.getBoolean("AUTO_LOGIN", false);
		AppState.getInstance().refreshInterval = settings.getInt("REFRESH_INTERVAL", AppState.getInstance().refreshInterval);
		currentVersion = AppUtil.getVersion();
	}

	private void setDispatchServers(String[] servers) {
		hostAddresses = new String[servers.length];
		hostPorts = new int[servers.length];
		for (int i = 0; i < servers.length; i++) {
			String[] hp = Functions.parseHostPort(servers[i]);
			hostAddresses[i] = hp[0];
			hostPorts[i] = hp.length > 1 ? NumberUtils.parseInt(hp[1]) : 0;
		}
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public boolean isNeedUpgrade() {
		return !TextUtils.isEmpty(latestVersion) && Functions.compareVersion(currentVersion, latestVersion);
	}

	public boolean isPlatformUpgrade() {
		return forceUpgrade && isNeedUpgrade();
	}

	public void setNeedTipUpdate(int state) {
		updateTipState = state;
		SettingsStore settings = SettingsStore.getInstance();
		settings.putInt("UPDATE_TIP_STATE", state);
		settings.commit();
	}

	public void setLoginState(boolean loggedIn) {
		isLoggedInState = loggedIn;
	}

	public void setTradeHost(String host) {
		tradeHost = host;
	}

	public void setTradePort(int port) {
		tradePort = port;
	}

	public RsaCipher getDataCache() {
		return dataCache;
	}

	public List<HostItem> getHostList() {
		return new ArrayList<HostItem>(hostList);
	}

	/** A request that every quote server answers; the first answer picks the server. */
	public BatchRequest buildQuotePacket() {
		RequestPacket2 packet = new RequestPacket2(2925);
		packet.write(0);
		BatchRequest request = new BatchRequest(packet, BatchRequest.SendType.TYPE_RAW);
		request.setListener(this);
		request.tag = getHostList();
		return request;
	}

	/** Forgets the quote server in use, so the next connect picks one again. */
	public static void resetSocketState() {
		Dazhihui app = getInstance();
		app.currentHost = null;
		app.currentPort = 0;
	}

	/** Resolves the quote server names in the background and connects to what they give. */
	public void requestHostFromDns() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<HostItem> found = new ArrayList<HostItem>();
				for (String address : AppUtil.getQuoteServers()) {
					String[] hp = Functions.parseHostPort(address);
					try {
						for (InetAddress ip : InetAddress.getAllByName(hp[0])) {
							found.add(new HostItem(ip.getHostAddress() + ":" + (hp.length > 1 ? hp[1] : "0")));
						}
					} catch (Exception e) {
						Functions.logError();
					}
				}
				if (found.size() > 0) {
					hostList = found;
					NetworkManager.getInstance().handler.sendEmptyMessage(5);
				}
			}
		}, "dns").start();
	}

	/**
	 * Sends again the main requests that were waiting for the connection. One already sent (its
	 * packets are gone) stays pending, so the reply that may still be on its way finds it.
	 */
	public void onResumeRequests() {
		NetworkManager network = NetworkManager.getInstance();
		for (BatchRequest request : new ArrayList<BatchRequest>(network.pendingMainRequests)) {
			if (!request.isFinished()) {
				network.sendRequest(request);
			}
		}
	}

	/** Syncs the own-stock list with the user center. */
	public void checkAndSyncPass() {
		AppState.getInstance().selfStockManager.autoSyncSelectedStks_3003_Union();
	}

	@Override
	public void handleResponse(Request request, Response response) {
		String address = request.getAddress();
		if (TextUtils.isEmpty(address)) {
			return;
		}
		String[] hp = Functions.parseHostPort(address);
		currentHost = hp[0];
		currentPort = NumberUtils.parseInt(hp[1]);
		NetworkManager network = NetworkManager.getInstance();
		network.mainConnectEnabled = false;
		network.mainPending = true;
		network.startMainConnection();
	}

	/** A server that did not answer the race lets the next request race again (message 8). */
	@Override
	public void handleTimeout(Request request) {
		Functions.logError();
		NetworkManager.getInstance().handler.sendEmptyMessage(8);
	}

	@Override
	public void netException(Request request, Exception exception) {
		Functions.logError();
		NetworkManager.getInstance().handler.sendEmptyMessage(8);
	}
}
