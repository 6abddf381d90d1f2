/*
 * Confirm listener that reports success with null text to the manager's listener when a listener
 * is set and the activity exists and is not finishing. It then resets the manager in every case,
 * even when the report was skipped.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

final class AppropriatenessManager$31 implements ConfirmDialog2.ConfirmListener {
    final AppropriatenessManager manager;

    AppropriatenessManager$31(AppropriatenessManager _manager) {
        this.manager = _manager;
    }

    @Override
    public final void onListener() {
        if (manager.listener != null) {
            if (manager.activity != null) {
                if (!manager.activity.isFinishing()) {
                    manager.listener.onSuccessText(null);
                }
            }
        }
        manager.reset();
    }
}
