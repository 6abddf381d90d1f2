package com.android.dazhihui.ui.screen.stock.action;

import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;

/**
 * First chain task when the items are loaded: reports the item of the action key at once.
 */
public final class ActionManager$2 implements TaskChain.Task<FunctionItemInfo> {
	private final ActionManager manager;
	private final String actionKey;

	public ActionManager$2(ActionManager manager, String actionKey) {
		this.manager = manager;
		this.actionKey = actionKey;
	}

	@Override
	public void run(ResultListener<FunctionItemInfo> listener) {
		listener.onResult(manager.getItem(actionKey));
	}
}
