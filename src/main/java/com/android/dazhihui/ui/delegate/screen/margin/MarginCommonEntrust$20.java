package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Price watcher. It does the same amount recomputation with price and quantity swapped, then
 * triggers a refresh.
 */
class MarginCommonEntrust$20 implements TextWatcher {
    final MarginCommonEntrust this$0;

    MarginCommonEntrust$20(MarginCommonEntrust marginCommonEntrust) {
        this.this$0 = marginCommonEntrust;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String amountStr;
        // Same guard as the quantity watcher. A lone "." counts as no price.
        if (s.length() == 0 || s.toString().equals(".") || this.this$0.quantityEdit.length() == 0) {
            this.this$0.amountText.setVisibility(View.INVISIBLE);
        } else {
            amountStr = MarginCommonEntrust.access$9100(this.this$0, s.toString(), this.this$0.quantityEdit.getText().toString()).toString();
            this.this$0.amountText.setVisibility(View.VISIBLE);
            this.this$0.amountText.setText("￥" + amountStr);
        }
        // With priceLocked set, the price is refreshed at once. Otherwise types 0, 2, 3, 4 and 5
        // reset refreshState to index 0 and mark it changed; type 1 leaves it alone.
        if (this.this$0.priceLocked) {
            this.this$0.refreshPrice();
        } else if (this.this$0.entrustType == 0 || this.this$0.entrustType == 2 || this.this$0.entrustType == 5 || this.this$0.entrustType == 4 || this.this$0.entrustType == 3) {
            this.this$0.refreshState.index = 0;
            this.this$0.refreshState.changed = true;
        }
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable s) {
    }
}
