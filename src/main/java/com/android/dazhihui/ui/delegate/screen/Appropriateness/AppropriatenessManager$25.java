/*
 * Confirm listener that calls TradeHelper.startTrade with the manager's activity and the fixed
 * argument 1, leaving the manager's own fields untouched.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.widget.ConfirmDialog2;

final class AppropriatenessManager$25 implements ConfirmDialog2.ConfirmListener {
    final AppropriatenessManager manager;

    AppropriatenessManager$25(AppropriatenessManager _manager) {
        this.manager = _manager;
    }

    @Override
    public final void onListener() {
        TradeHelper.startTrade(manager.activity, 1);
    }
}
