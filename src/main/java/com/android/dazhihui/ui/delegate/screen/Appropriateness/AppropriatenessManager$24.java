/*
 * Confirm listener whose callback delegates straight to dispatchStatus on the shared
 * AppropriatenessManager and holds no state of its own.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

final class AppropriatenessManager$24 implements ConfirmDialog2.ConfirmListener {
    final AppropriatenessManager manager;

    AppropriatenessManager$24(AppropriatenessManager _manager) {
        this.manager = _manager;
    }

    @Override
    public final void onListener() {
        manager.dispatchStatus();
    }
}
