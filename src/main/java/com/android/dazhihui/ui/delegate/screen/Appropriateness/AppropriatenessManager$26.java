/*
 * Confirm listener that reports success with null text to the manager's listener and then resets
 * the manager. It does both only when a listener is set and the activity exists and is not
 * finishing.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

final class AppropriatenessManager$26 implements ConfirmDialog2.ConfirmListener {
    final AppropriatenessManager manager;

    AppropriatenessManager$26(AppropriatenessManager _manager) {
        this.manager = _manager;
    }

    @Override
    public final void onListener() {
        if (manager.listener != null) {
            if (manager.activity != null) {
                if (!manager.activity.isFinishing()) {
                    manager.listener.onSuccessText(null);
                    // reset sits inside the guard, so a finishing or missing activity leaves the
                    // manager's state as it was.
                    manager.reset();
                }
            }
        }
    }
}
