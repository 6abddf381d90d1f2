/*
 * Closes listHelper, when one is set, once the watched view loses focus. Gaining focus changes
 * nothing.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

class MarginCommonEntrust$19 implements View.OnFocusChangeListener {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$19(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (this.marginEntrust.listHelper != null) {
            }
        } else if (this.marginEntrust.listHelper != null) {
            this.marginEntrust.listHelper.close();
        }
    }
}
