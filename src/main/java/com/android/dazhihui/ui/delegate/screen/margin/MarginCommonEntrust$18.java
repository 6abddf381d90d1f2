/*
 * Touching the stock-code field opens listHelper when one exists and moves focus to the code
 * input. Returning false lets the view go on to handle the touch itself.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

class MarginCommonEntrust$18 implements View.OnTouchListener {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$18(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        if (this.marginEntrust.listHelper != null) {
            this.marginEntrust.listHelper.open();
        }
        this.marginEntrust.stockCodeInput.getmEtCode().requestFocus();
        Functions.logError();
        return false;
    }
}
