package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

/**
 * Touching the code input opens listHelper and focuses the code field. It returns false so the
 * view still handles the touch.
 */
class MarginCommonEntrust$18 implements View.OnTouchListener {
    final MarginCommonEntrust this$0;

    MarginCommonEntrust$18(MarginCommonEntrust marginCommonEntrust) {
        this.this$0 = marginCommonEntrust;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        if (this.this$0.listHelper != null) {
            this.this$0.listHelper.open();
        }
        this.this$0.stockCodeInput.getmEtCode().requestFocus();
        Functions.logError();
        return false;
    }
}
