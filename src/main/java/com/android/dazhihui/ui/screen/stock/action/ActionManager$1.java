package com.android.dazhihui.ui.screen.stock.action;

import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;

/**
 * Chain step run after the items were loaded: reports the item of the action key (null if none).
 */
public final class ActionManager$1 implements TaskChain.Step {
	private final ActionManager manager;
	private final String actionKey;

	public ActionManager$1(ActionManager manager, String actionKey) {
		this.manager = manager;
		this.actionKey = actionKey;
	}

	@Override
	public void run(Object input, ResultListener listener) {
		listener.onResult(manager.getItem(actionKey));
	}
}
