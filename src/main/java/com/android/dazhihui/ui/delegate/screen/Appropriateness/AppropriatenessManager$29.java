/*
 * Confirm listener that branches on resultStatus. For "1" it reports success when a listener and a
 * live activity exist, and then always resets the manager; for any other value it calls
 * dispatchStatus.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

final class AppropriatenessManager$29 implements ConfirmDialog2.ConfirmListener {
    final AppropriatenessManager manager;

    AppropriatenessManager$29(AppropriatenessManager _manager) {
        this.manager = _manager;
    }

    @Override
    public final void onListener() {
        // resultStatus must not be null, since equals is called on it directly.
        if (manager.resultStatus.equals("1")) {
            if (manager.listener != null) {
                if (manager.activity != null) {
                    if (!manager.activity.isFinishing()) {
                        manager.listener.onSuccessText(null);
                    }
                }
            }
            manager.reset();
        } else {
            manager.dispatchStatus();
        }
    }
}
