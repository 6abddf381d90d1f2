/*
 * Watches the price text and recomputes the displayed amount from the new price and the current
 * quantity, in the same way as the quantity watcher. After that, it either refreshes the price
 * immediately when priceLocked is set, or resets refreshState for certain entrust types.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class MarginCommonEntrust$20 implements TextWatcher {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$20(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String amountStr;
        // Here the "." check applies to the new price text itself, and the amount is hidden when
        // the quantity field is empty.
        if (s.length() == 0 || s.toString().equals(".") || this.marginEntrust.quantityEdit.length() == 0) {
            this.marginEntrust.amountText.setVisibility(View.INVISIBLE);
        } else {
            amountStr = MarginCommonEntrust.access$9100(this.marginEntrust, s.toString(), this.marginEntrust.quantityEdit.getText().toString()).toString();
            this.marginEntrust.amountText.setVisibility(View.VISIBLE);
            this.marginEntrust.amountText.setText("￥" + amountStr);
        }
        // Without priceLocked, types 0, 2, 3, 4 and 5 set refreshState.index to 0 and its changed
        // flag to true. Other types, such as 1, leave refreshState untouched.
        if (this.marginEntrust.priceLocked) {
            this.marginEntrust.refreshPrice();
        } else if (this.marginEntrust.entrustType == 0 || this.marginEntrust.entrustType == 2 || this.marginEntrust.entrustType == 5 || this.marginEntrust.entrustType == 4 || this.marginEntrust.entrustType == 3) {
            this.marginEntrust.refreshState.index = 0;
            this.marginEntrust.refreshState.changed = true;
        }
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable s) {
    }
}
