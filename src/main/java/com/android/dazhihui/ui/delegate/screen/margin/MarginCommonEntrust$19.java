package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

/**
 * Losing focus closes listHelper. Gaining focus does nothing here.
 */
class MarginCommonEntrust$19 implements View.OnFocusChangeListener {
    final MarginCommonEntrust this$0;

    MarginCommonEntrust$19(MarginCommonEntrust marginCommonEntrust) {
        this.this$0 = marginCommonEntrust;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (this.this$0.listHelper != null) {
            }
        } else if (this.this$0.listHelper != null) {
            this.this$0.listHelper.close();
        }
    }
}
