package com.android.dazhihui.ui.screen.stock.action;

import android.app.Dialog;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's function entries (the "more functions" list) by function id, loaded once from the
 * server; screens look up an entry's link by id (e.g. 22003 find account, 22004 find password).
 */
public class ActionManager {
	public Map<String, FunctionItemInfo> items = new LinkedHashMap<String, FunctionItemInfo>();

	public static final class Holder {
		private static final ActionManager INSTANCE = new ActionManager();

		public static ActionManager getInstance() {
			return INSTANCE;
		}
	}

	public final FunctionItemInfo getItem(String functionId) {
		return items.get(functionId);
	}

	/**
	 * Fetches the function list ([{"header":..,"data":{section:[item, ...], ...}}]) and reports
	 * the item map to the listener; failures go to its timeout/exception calls.
	 */
	public final void load(final ResultListener<Map<String, FunctionItemInfo>> listener) {
		final SimpleRequest request = new SimpleRequest();
		request.payload = AppUtil.getMoreFunctionUrl();
		request.setListener(new ResponseListener() {
			@Override
			public void handleResponse(Request req, Response response) {
				try {
					String json = new String(((ByteResponse) response).data, "UTF-8");
					JSONObject data = new JSONArray(json.substring(json.indexOf("["))).getJSONObject(0)
							.getJSONObject("data");
					Map<String, FunctionItemInfo> map = new LinkedHashMap<String, FunctionItemInfo>();
					Iterator<String> keys = data.keys();
					while (keys.hasNext()) {
						JSONArray section = data.optJSONArray(keys.next());
						for (int i = 0; section != null && i < section.length(); i++) {
							JSONObject o = section.getJSONObject(i);
							FunctionItemInfo info = new FunctionItemInfo();
							info.setFunid(o.optString("funid"));
							info.setFunname(o.optString("funname"));
							info.setLinkurl(o.optString("linkurl"));
							info.setLinktype(o.optString("linktype"));
							info.setImgurl(o.optString("imgurl"));
							info.setSgamer(o.optString("sgamer"));
							info.setCompversion(o.optString("compversion"));
							map.put(info.getFunid(), info);
						}
					}
					items = map;
				} catch (Exception e) {
					listener.netException(req, e);
					return;
				}
				listener.onResult(items);
			}

			@Override
			public void handleTimeout(Request req) {
				listener.handleTimeout(req);
			}

			@Override
			public void netException(Request req, Exception exception) {
				listener.netException(req, exception);
			}
		});
		NetworkManager.getInstance().sendRequest(request);
	}

	/**
	 * Chain step run after the items were loaded: reports the item of the action key (null if none).
	 */
	public static final class ItemLookupStep implements TaskChain.Step {
		private final ActionManager manager;
		private final String actionKey;

		public ItemLookupStep(ActionManager manager, String actionKey) {
			this.manager = manager;
			this.actionKey = actionKey;
		}

		@Override
		public void run(Object input, ResultListener listener) {
			listener.onResult(manager.getItem(actionKey));
		}
	}

	/**
	 * First chain task when the items are loaded: reports the item of the action key at once.
	 */
	public static final class ItemLookupTask implements TaskChain.Task<FunctionItemInfo> {
		private final ActionManager manager;
		private final String actionKey;

		public ItemLookupTask(ActionManager manager, String actionKey) {
			this.manager = manager;
			this.actionKey = actionKey;
		}

		@Override
		public void run(ResultListener<FunctionItemInfo> listener) {
			listener.onResult(manager.getItem(actionKey));
		}
	}

	/**
	 * First chain task when the items are not loaded yet: loads them, closing the loading dialog
	 * when the load ends either way.
	 */
	public static final class ItemsLoadTask implements TaskChain.Task<Map<String, FunctionItemInfo>> {
		private final ActionManager manager;
		private final Dialog loadingDialog;

		public ItemsLoadTask(ActionManager manager, Dialog loadingDialog) {
			this.manager = manager;
			this.loadingDialog = loadingDialog;
		}

		private void dismiss() {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		@Override
		public void run(final ResultListener<Map<String, FunctionItemInfo>> listener) {
			manager.load(new ResultListener<Map<String, FunctionItemInfo>>() {
				@Override
				public void onResult(Map<String, FunctionItemInfo> result) {
					dismiss();
					listener.onResult(result);
				}

				@Override
				public void handleResponse(Request request, Response response) {
				}

				@Override
				public void handleTimeout(Request request) {
					dismiss();
					listener.handleTimeout(request);
				}

				@Override
				public void netException(Request request, Exception exception) {
					dismiss();
					listener.netException(request, exception);
				}
			});
		}
	}
}
