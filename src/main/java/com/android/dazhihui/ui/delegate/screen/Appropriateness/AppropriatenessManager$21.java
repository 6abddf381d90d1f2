/*
 * Confirm listener whose callback only calls stopCountdown on the shared AppropriatenessManager
 * and changes nothing else.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

final class AppropriatenessManager$21 implements ConfirmDialog2.ConfirmListener {
    final AppropriatenessManager manager;

    AppropriatenessManager$21(AppropriatenessManager _manager) {
        this.manager = _manager;
    }

    @Override
    public final void onListener() {
        manager.stopCountdown();
    }
}
