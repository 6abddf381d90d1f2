/*
 * Keeps two lists of SelfStock rows, the own list and the recently browsed list, in one
 * process-wide instance. The instance loads both lists from a preference file on first use and
 * writes them back after each change. Own-list edits set a pending-sync flag. syncSelectedStks3003
 * sends the own codes in a 3003 request and clears the flag, handleResponse replaces the own list
 * with the server's reply, and a timeout or network error sets the flag again. Quote updates from
 * 2955 records or 2978 pushes are copied into whichever list holds the code. Mutators and the
 * store write are synchronized on the instance, while the getters return the live vectors.
 */
package com.android.dazhihui.ui.model.stock;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Vector;

/**
 * Holds the own-stock list and the recently browsed list, keeps them in the app's preferences and
 * syncs the own list with the server (3003); the server's reply list becomes the own list.
 */
public class SelfSelectedStockManager implements ResponseListener {
	/**
	 * Preference file and keys; each list is stored as a JSON array written by Gson.
	 */
	private static final String STORE = "SelfStock";
	private static final String KEY_SELF = "self_stocks";
	private static final String KEY_BROWSE = "browse_stocks";
	private static final String KEY_VERSION = "self_stock_version";
	/** 最新浏览最多保留的条数 */
	public static final int MAX_BROWSE = 20;

	private static SelfSelectedStockManager instance;

	private Vector<SelfStock> selfStocks = new Vector<SelfStock>();
	private Vector<SelfStock> browseStocks = new Vector<SelfStock>();
	private int selfStockVersion;
	/**
	 * Set by each own-list change and by a failed 3003 send; cleared only when a sync uploads
	 * codes.
	 */
	private boolean needSync = false;
	/**
	 * Stays false while no application context exists, so getInstance retries the load on later
	 * calls.
	 */
	private boolean loaded = false;
	/**
	 * The last 3003 request sent; replies to any other request are ignored.
	 */
	private BatchRequest syncRequest;

	public static synchronized SelfSelectedStockManager getInstance() {
		if (instance == null) {
			instance = new SelfSelectedStockManager();
		}
		// Runs on every access so that a load which found no context earlier is tried again; after
		// a successful load it returns at once.
		instance.load();
		return instance;
	}

	private SharedPreferences prefs() {
		Context context = DzhApplication.getInstance();
		return context == null ? null : context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	private void load() {
		if (loaded) {
			return;
		}
		SharedPreferences sp = prefs();
		if (sp == null) {
			return;
		}
		loaded = true;
		// selfType is set from the list the entry was read into, not taken from the stored JSON.
		selfStocks = readList(sp.getString(KEY_SELF, null), 0);
		browseStocks = readList(sp.getString(KEY_BROWSE, null), 1);
		selfStockVersion = sp.getInt(KEY_VERSION, 0);
	}

	private static Vector<SelfStock> readList(String json, int selfType) {
		Vector<SelfStock> out = new Vector<SelfStock>();
		if (json == null) {
			return out;
		}
		try {
			List<SelfStock> list = new Gson().fromJson(json, new TypeToken<List<SelfStock>>() {
			}.getType());
			if (list != null) {
				for (SelfStock s : list) {
					// Entries without a code are dropped, so indexOf can call getCode().equals on
					// every row read from the store.
					if (s != null && s.getCode() != null) {
						s.setSelfType(selfType);
						out.add(s);
					}
				}
			}
		} catch (Exception e) {
			// a damaged store starts empty
		}
		return out;
	}

	/** Writes both lists to the store. */
	public final synchronized void synchronizeSelfStockToDB() {
		SharedPreferences sp = prefs();
		if (sp == null) {
			return;
		}
		Gson gson = new Gson();
		// commit writes synchronously, so the store is current when this returns; the version is
		// stored with the lists, so after a restart the next 3003 sends the same version.
		sp.edit().putString(KEY_SELF, gson.toJson(selfStocks)).putString(KEY_BROWSE, gson.toJson(browseStocks))
				.putInt(KEY_VERSION, selfStockVersion).commit();
	}

	private void changed() {
		// Only own-list changes mark a pending sync; browse-list edits are stored without setting
		// it.
		needSync = true;
		synchronizeSelfStockToDB();
	}

	/**
	 * Returns the live vector, not a copy, so callers see later changes; use the shallow copy
	 * below to iterate while other code may edit the list.
	 */
	public final Vector<SelfStock> getSelfStockVector() {
		return selfStocks;
	}

	public final Vector<SelfStock> getBrowseStockVector() {
		return browseStocks;
	}

	public final Vector<SelfStock> getSelfStockVectorByShallowCopy() {
		return new Vector<SelfStock>(selfStocks);
	}

	public final int getSelfStockVectorSize() {
		return selfStocks.size();
	}

	public final synchronized void setLocalSelfStockVector(Vector<SelfStock> stocks) {
		// The given vector itself becomes the own list, and null gives an empty list; each row is
		// marked as own, then the list is stored and flagged for sync.
		selfStocks = stocks == null ? new Vector<SelfStock>() : stocks;
		for (SelfStock s : selfStocks) {
			s.setSelfType(0);
		}
		changed();
	}

	private static Vector<String> codes(Vector<SelfStock> list, int from, int to) {
		Vector<String> out = new Vector<String>();
		// Both bounds are inclusive and clamped: with 3 stocks, (0, 5) gives 3 codes, (-2, 0)
		// gives the first, and (2, 1) gives none.
		for (int i = Math.max(0, from); i <= to && i < list.size(); i++) {
			out.add(list.get(i).getCode());
		}
		return out;
	}

	/** Codes from index from to index to, both included. */
	public final Vector<String> getSelfStockCodeVector(int from, int to) {
		return codes(selfStocks, from, to);
	}

	public final Vector<String> getBrowseStockCodeVector(int from, int to) {
		return codes(browseStocks, from, to);
	}

	private static int indexOf(Vector<SelfStock> list, String code) {
		for (int i = 0; i < list.size(); i++) {
			// Exact, case-sensitive match; a null code matches nothing.
			if (list.get(i).getCode().equals(code)) {
				return i;
			}
		}
		return -1;
	}

	public final boolean isSelfStock(String code) {
		return indexOf(selfStocks, code) >= 0;
	}

	public final synchronized boolean addSelfStock(String code, String name) {
		// Returns false for a null code or for one already in the own list, so the list holds each
		// code once.
		if (code == null || indexOf(selfStocks, code) >= 0) {
			return false;
		}
		SelfStock stock = new SelfStock(code, name);
		stock.setSelfType(0);
		// A browsed stock brings its last quote along, so the new row shows a price before the
		// next push.
		int i = indexOf(browseStocks, code);
		if (i >= 0) {
			stock.updateQuote(browseStocks.get(i));
		}
		// a new stock goes after the pinned ones
		int pos = 0;
		// With pinned A and B followed by unpinned C, the new stock goes to index 2, ahead of C.
		while (pos < selfStocks.size() && selfStocks.get(pos).getPingTop()) {
			pos++;
		}
		selfStocks.insertElementAt(stock, pos);
		changed();
		return true;
	}

	public final synchronized void removeSelfStock(String code) {
		int i = indexOf(selfStocks, code);
		if (i >= 0) {
			removeSelfStockByIndex(i);
		}
	}

	public final synchronized void removeSelfStockByIndex(int index) {
		if (index >= 0 && index < selfStocks.size()) {
			selfStocks.remove(index);
			changed();
		}
	}

	/** Puts a viewed stock first in the browse list. */
	public final synchronized void addBrowseStock(String code, String name) {
		if (code == null) {
			return;
		}
		int i = indexOf(browseStocks, code);
		// An already browsed stock is moved and keeps its quote; the name argument is used only
		// for a new row.
		SelfStock stock = i >= 0 ? browseStocks.remove(i) : new SelfStock(code, name);
		stock.setSelfType(1);
		browseStocks.insertElementAt(stock, 0);
		// The list is cut from the end, so the oldest views are dropped first once it exceeds
		// MAX_BROWSE.
		while (browseStocks.size() > MAX_BROWSE) {
			browseStocks.remove(browseStocks.size() - 1);
		}
		synchronizeSelfStockToDB();
	}

	public final synchronized void removeBrowseStockByIndex(int index) {
		if (index >= 0 && index < browseStocks.size()) {
			browseStocks.remove(index);
			synchronizeSelfStockToDB();
		}
	}

	/** Drops browse entries the quote server did not know (no name after a reply). */
	public final synchronized void deleteInvalidBrowserStock() {
		// Walks backwards so that a removal does not shift the next row to be checked. time > 0
		// means a quote reply arrived, so a name that is still empty shows the server had none.
		// The store is not written here; the change is stored with the next write.
		for (int i = browseStocks.size() - 1; i >= 0; i--) {
			SelfStock s = browseStocks.get(i);
			if (s.getTime() > 0 && (s.getName() == null || s.getName().length() == 0)) {
				browseStocks.remove(i);
			}
		}
	}

	private static boolean update(Vector<SelfStock> list, SelfStock quote) {
		// Only the first row with the code is updated; false tells the caller the code is not in
		// that list.
		int i = indexOf(list, quote.getCode());
		if (i < 0) {
			return false;
		}
		list.get(i).updateQuote(quote);
		return true;
	}

	public final boolean updateSelfStock(SelfStock quote) {
		return update(selfStocks, quote);
	}

	public final boolean updateBrowseStock(SelfStock quote) {
		return update(browseStocks, quote);
	}

	private static boolean update(Vector<SelfStock> list, String code, int type, int status, int updateTime,
			int latestPrice, int change, int changeRate) {
		int i = indexOf(list, code);
		if (i < 0) {
			return false;
		}
		list.get(i).updateQuote(status, updateTime, latestPrice, change, changeRate);
		return true;
	}

	/** Applies a 2978 push quote; false when the code is not an own stock. */
	public final boolean updateSelfStock(String code, int type, int status, int updateTime, int latestPrice,
			int change, int changeRate) {
		return update(selfStocks, code, type, status, updateTime, latestPrice, change, changeRate);
	}

	public final boolean updateBrowseStock(String code, int type, int status, int updateTime, int latestPrice,
			int change, int changeRate) {
		return update(browseStocks, code, type, status, updateTime, latestPrice, change, changeRate);
	}

	/** Appends the browse codes to a link as "codes=a,b,c". */
	public final String appendSpecialBrowseStockVector(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Codes are joined in browse order, newest first.
		for (int i = 0; i < browseStocks.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(browseStocks.get(i).getCode());
		}
		// A link that already has a query gets '&': "a?x=1" with codes 600000 and 000001 becomes
		// "a?x=1&codes=600000,000001". An empty list yields "codes=" with nothing after it.
		return url + (url.contains("?") ? "&" : "?") + "codes=" + sb;
	}

	public final boolean getIsNeedSynSelfStock() {
		return needSync;
	}

	public final int getSelfStockVersion() {
		return selfStockVersion;
	}

	public final void setSelfStockVersion(int version) {
		// The version is stored at once so that it survives a restart.
		selfStockVersion = version;
		synchronizeSelfStockToDB();
	}

	/** Automatic sync at start and login: merges the server's own list with the local one. */
	public final void autoSyncSelectedStks_3003_Union() {
		// Mode 0 with upload: the local codes are sent to be merged with the server's list.
		syncSelectedStks3003(0, true);
	}

	/**
	 * Sends the own list with 3003: the market account's login token, mode (0 merge with the
	 * server's list, 1 replace it), version, then the codes (none when upload is false: only ask
	 * for the server's list).
	 */
	public final void syncSelectedStks3003(int mode, boolean upload) {
		RequestPacket2 packet = new RequestPacket2(3003);
		packet.writeString(UserManager.getInstance().getToken());
		packet.writeInt(mode);
		packet.writeInt(selfStockVersion);
		// selfStocks.size() - 1 as the inclusive end sends every code; an empty list gives -1 and
		// so no codes.
		packet.setCodes(upload ? getSelfStockCodeVector(0, selfStocks.size() - 1) : new Vector<String>());
		packet.label = "3003-自选同步";
		// Remembered so that handleResponse can tell this request's reply from others reaching the
		// same listener; a newer send replaces it, and replies to the older request are then
		// dropped.
		syncRequest = new BatchRequest(packet);
		syncRequest.setSendType(BatchRequest.SendType.TYPE_LOGIN);
		syncRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(syncRequest);
		// The flag is cleared right after sending, not on the reply; a timeout or network error
		// sets it again through the callbacks below. A download-only request leaves the flag as it
		// was.
		if (upload) {
			needSync = false;
		}
	}

	/** 3003 reply: version, count, then code and name of each stock of the server's list. */
	@Override
	public void handleResponse(Request request, Response response) {
		if (request != syncRequest || !(response instanceof ResponsePacket)) {
			return;
		}
		ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
		if (body == null || body.type != 3003 || body.data == null) {
			return;
		}
		PacketReader reader = new PacketReader(body.data);
		int version = reader.readInt();
		int count = reader.readInt();
		// A count that is negative or larger than the reply's byte length is not taken as a list,
		// and the local list is kept unchanged.
		if (count < 0 || count > body.data.length) { // not a 3003 list (e.g. an error reply)
			reader.close();
			return;
		}
		Vector<SelfStock> list = new Vector<SelfStock>();
		for (int i = 0; i < count; i++) {
			String code = reader.readString();
			String name = reader.readString();
			// A code already held keeps its local row, with its quote and pinned flag; only codes
			// new to the device get a fresh row with the server's name. Codes the server left out
			// drop out of the own list.
			int local = indexOf(selfStocks, code);
			SelfStock stock = local >= 0 ? selfStocks.get(local) : new SelfStock(code, name);
			stock.setSelfType(0);
			list.add(stock);
		}
		reader.close();
		// List and version are swapped together under the instance lock, so synchronized methods
		// never see one without the other.
		synchronized (this) {
			selfStocks = list;
			selfStockVersion = version;
		}
		synchronizeSelfStockToDB();
	}

	@Override
	public void handleTimeout(Request request) {
		// After a failed send the server lacks the local changes, so getIsNeedSynSelfStock reports
		// that a sync is due.
		needSync = true;
	}

	@Override
	public void netException(Request request, Exception exception) {
		needSync = true;
	}
}
