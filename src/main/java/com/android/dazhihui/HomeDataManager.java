/*
 * A shared instance, created on first call, sends one request to the news address from AppUtil
 * and, as that request's own listener, parses the UTF-8 JSON reply into a map of JpNewsVo keyed by
 * each column's "id". requestNews must run before any reply is taken, because handleResponse drops
 * every request except the latest one. A reply that fails to parse leaves the previous map, body
 * and parsed object in place. Timeouts and network errors do nothing, so the last good data stays.
 */
package com.android.dazhihui;

import android.content.Context;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the home page news columns ({"data":[{"id","name","data":[items]}, ...]}) and keeps
 * them by column id (201 is the ad carousel).
 */
public class HomeDataManager implements ResponseListener {
	public static HomeDataManager instance;

	/**
	 * Replaced as a whole by handleResponse rather than changed in place, so a holder of the old
	 * map never sees a half-built one.
	 */
	public Map<String, JpNewsVo> newsById = new HashMap<String, JpNewsVo>();
	public SimpleRequest newsRequest;
	/** Body of the last reply and its parsed form. */
	public String pendingData;
	public JSONObject pendingResult;

	public static synchronized HomeDataManager getInstance() {
		if (instance == null) {
			instance = new HomeDataManager();
		}
		return instance;
	}

	public final void requestNews(Context context) {
		newsRequest = new SimpleRequest();
		newsRequest.payload = AppUtil.getNewsUrl();
		newsRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(newsRequest);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		// A stale request, a reply that is not a ByteResponse, or an empty body returns here
		// without calling request.parse().
		if (request != newsRequest || !(response instanceof ByteResponse) || ((ByteResponse) response).data == null) {
			return;
		}
		try {
			String body = new String(((ByteResponse) response).data, "UTF-8");
			JSONObject result = new JSONObject(body);
			JSONArray columns = result.optJSONArray("data");
			// Built locally and published only after every column parses. A repeated "id" keeps
			// the later column, and a column without "id" goes under the key optString returns for
			// a missing name.
			Map<String, JpNewsVo> map = new HashMap<String, JpNewsVo>();
			if (columns != null) {
				for (int i = 0; i < columns.length(); i++) {
					JSONObject column = columns.getJSONObject(i);
					JpNewsVo vo = new JpNewsVo();
					vo.setCurrentUrl(column.optString("moreurl"));
					vo.decodeHome(column);
					map.put(column.optString("id"), vo);
				}
			}
			pendingData = body;
			pendingResult = result;
			newsById = map;
		} catch (Exception e) {
			Functions.logError();
		}
		// Runs after a successful parse and also after a caught failure.
		request.parse();
	}

	@Override
	public void handleTimeout(Request request) {
	}

	@Override
	public void netException(Request request, Exception exception) {
	}
}
