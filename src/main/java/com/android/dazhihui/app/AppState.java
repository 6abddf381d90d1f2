package com.android.dazhihui.app;

import android.content.Context;
import android.os.Message;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.push.PushManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.UserAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The running app's state: the screen in front, the server date, the refresh period and its
 * listeners, the stocks opened on the chart, the user actions waiting to be reported and the
 * unread push counts. Replies the app itself answers (server date 2963, client data 2946) are
 * taken here.
 */
public final class AppState {
	private static AppState instance;

	/** Told when the periodic refresh is due. */
	public interface RefreshListener {
		void onRefreshRequested();
	}

	/** Told when the theme changes. */
	public interface LookFaceListener {
		void changeLookFace(LookFace lookFace);

		void onStatusByte(byte status);

		void onRefreshed();
	}

	/** A pushed message: type 0 public notice, 1 activity, 2 and 3 personal messages. */
	public static final class PushMessage {
		public int type;
		public int id;
		public String content;
		public String url;
		public long time;
	}

	/** The application context. */
	public Context context;
	/** The activity in front, set by the activity when it resumes. */
	public BaseActivity currentActivity;
	public MarketMenuVo marketMenu;
	public SelfSelectedStockManager selfStockManager;
	/** Refresh period in seconds. */
	public int refreshInterval = 5;
	/** Data the server gave to be sent back with each trade batch (2946). */
	public byte[] clientData;
	/** Server date. */
	public int year;
	public int month;
	public int day;
	public List<UserAction> userActions = new Vector<UserAction>();
	public byte[] sessionKey;
	public String markName = "";
	public boolean guideShown;
	public Vector<StockVo> chartStocks = new Vector<StockVo>();
	public int chartPosition;
	public StockVo currentStock;
	/** The fund rows ({name, four values, code}) the fund screen flips through, and the one shown. */
	public Vector<String[]> stockList = new Vector<String[]>();
	public int selectedIndex;
	private final List<RefreshListener> refreshListeners = new ArrayList<RefreshListener>();
	private final int[] unreadCounts = new int[4];

	private AppState() {
	}

	public static synchronized AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}

	/** Clears the chart list. */
	public static void reset() {
		AppState state = getInstance();
		state.chartStocks.clear();
		state.chartPosition = 0;
		state.currentStock = null;
	}

	public void setCurrentStock(StockVo stock) {
		currentStock = stock;
		if (!chartStocks.contains(stock)) {
			chartStocks.add(stock);
		}
	}

	public synchronized void addRefreshListener(RefreshListener listener) {
		if (!refreshListeners.contains(listener)) {
			refreshListeners.add(listener);
		}
	}

	public synchronized void removeRefreshListener(RefreshListener listener) {
		refreshListeners.remove(listener);
	}

	/** Tells every refresh listener that a refresh is due. */
	public void notifyRefresh() {
		List<RefreshListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<RefreshListener>(refreshListeners);
		}
		for (RefreshListener listener : listeners) {
			listener.onRefreshRequested();
		}
	}

	/** Takes the replies that belong to the app rather than to a request (channel 0 main, 1 secondary). */
	public void onResponse(ResponsePacket packet, int channel) {
		if (packet.body == null || packet.body.data == null) {
			return;
		}
		if (packet.body.type == 2963) {
			PacketReader reader = new PacketReader(packet.body.data);
			if (reader.available() >= 4) {
				int date = reader.readInt();
				year = date / 10000;
				month = date / 100 % 100;
				day = date % 100;
			}
			reader.close();
			packet.handled = true;
		} else if (packet.body.type == 2946) {
			clientData = packet.body.data;
			packet.handled = true;
		}
	}

	/** A pushed packet no request asked for goes to the registered push request. */
	public void onUnhandled(ResponsePacket packet) {
		BatchRequest push = PushManager.getInstance().pushRequest;
		if (push != null) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = packet;
			push.send(msg);
		}
	}

	public void addUnread(int type) {
		unreadCounts[type]++;
	}

	public int getUnreadCount(int type) {
		return unreadCounts[type];
	}

	public void clearUnreadCount(int type) {
		unreadCounts[type] = 0;
	}
}
