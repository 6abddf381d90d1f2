package com.android.dazhihui.ui.screen.stock.action;

import android.app.Dialog;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;

import java.util.Map;

/**
 * First chain task when the items are not loaded yet: loads them, closing the loading dialog
 * when the load ends either way.
 */
public final class ActionManager$3 implements TaskChain.Task<Map<String, FunctionItemInfo>> {
	private final ActionManager manager;
	private final Dialog loadingDialog;

	public ActionManager$3(ActionManager manager, Dialog loadingDialog) {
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
