/*
 * Confirm listener that opens the XwrZxsx activity from the manager's activity with extras type 2
 * and isPermission true. It then sets the manager's confirmed flag.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.xwr.XwrZxsx;
import com.android.dazhihui.ui.widget.ConfirmDialog2;

final class AppropriatenessManager$22 implements ConfirmDialog2.ConfirmListener {
    final AppropriatenessManager manager;

    AppropriatenessManager$22(AppropriatenessManager _manager) {
        this.manager = _manager;
    }

    @Override
    public final void onListener() {
        Bundle extras = new Bundle();
        Intent intent = new Intent();
        extras.putInt("type", 2);
        extras.putBoolean("isPermission", true);

        intent.setClass(manager.activity, XwrZxsx.class);
        intent.putExtras(extras);

        manager.activity.startActivity(intent);
        // confirmed is set only after startActivity returns, so if that call throws, the flag
        // keeps its old value.
        manager.confirmed = true;
    }
}
