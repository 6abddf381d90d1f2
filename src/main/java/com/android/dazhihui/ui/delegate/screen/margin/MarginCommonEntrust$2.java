/*
 * Watches the quantity text and shows the order amount next to it. The amount is computed by
 * access$9100 from the current price text and the new quantity, and it is shown with a ￥ prefix.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class MarginCommonEntrust$2 implements TextWatcher {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$2(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The amount is hidden when the quantity is empty, when the price is empty, or when the
        // price is only ".". For example, a price of "." with quantity "100" hides the amount
        // instead of computing it.
        if (s.length() == 0 || this.marginEntrust.priceEdit.length() == 0 || this.marginEntrust.priceEdit.getText().toString().equals(".")) {
            this.marginEntrust.amountText.setVisibility(View.INVISIBLE);
        } else {
            String amountStr = MarginCommonEntrust.access$9100(this.marginEntrust, this.marginEntrust.priceEdit.getText().toString(), s.toString()).toString();
            this.marginEntrust.amountText.setVisibility(View.VISIBLE);
            this.marginEntrust.amountText.setText("￥" + amountStr);
        }
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable s) {
    }
}
