package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

/**
 * keyboardHelper follows the watched view's focus: shown on gain, hidden on loss. Nothing happens
 * while it is null.
 */
class MarginCommonEntrust$4 implements View.OnFocusChangeListener {
    final MarginCommonEntrust this$0;

    MarginCommonEntrust$4(MarginCommonEntrust marginCommonEntrust) {
        this.this$0 = marginCommonEntrust;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (this.this$0.keyboardHelper != null) {
                this.this$0.keyboardHelper.show();
            }
        } else if (this.this$0.keyboardHelper != null) {
            this.this$0.keyboardHelper.hide();
        }
    }
}
