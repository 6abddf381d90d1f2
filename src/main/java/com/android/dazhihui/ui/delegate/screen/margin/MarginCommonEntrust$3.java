/*
 * Touching the quantity field shows keyboardHelper when one exists and focuses quantityEdit.
 * Returning true consumes the event, so the view does not process the touch itself.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

class MarginCommonEntrust$3 implements View.OnTouchListener {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$3(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        if (this.marginEntrust.keyboardHelper != null) {
            this.marginEntrust.keyboardHelper.show();
        }
        this.marginEntrust.quantityEdit.requestFocus();
        Functions.logError();
        return true;
    }
}
