/*
 * Ties keyboardHelper to the watched view's focus. It shows the helper when focus arrives and
 * hides it when focus leaves, and does nothing in either case when no helper is set.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

class MarginCommonEntrust$4 implements View.OnFocusChangeListener {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$4(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (this.marginEntrust.keyboardHelper != null) {
                this.marginEntrust.keyboardHelper.show();
            }
        } else if (this.marginEntrust.keyboardHelper != null) {
            this.marginEntrust.keyboardHelper.hide();
        }
    }
}
