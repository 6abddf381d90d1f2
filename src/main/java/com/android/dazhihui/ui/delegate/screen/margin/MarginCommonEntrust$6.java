/*
 * A confirm-dialog listener with an empty callback, so a button given this listener runs no extra
 * code when pressed.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

class MarginCommonEntrust$6 implements ConfirmDialog2.ConfirmListener {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$6(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // com.android.dazhihui.ui.widget.ConfirmDialog2.ConfirmListener
    public void onListener() {
    }
}
