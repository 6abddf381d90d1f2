package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;
import android.widget.AdapterView;

/**
 * List item click. Column 4 of the entry holds the stock code.
 */
class MarginCommonEntrust$15 implements AdapterView.OnItemClickListener {
    final MarginCommonEntrust this$0;

    MarginCommonEntrust$15(MarginCommonEntrust marginCommonEntrust) {
        this.this$0 = marginCommonEntrust;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String stkCode = this.this$0.entrustRows.get(position)[4];
        // Only a six-character code is accepted. Anything else leaves the current selection and
        // inputs untouched.
        if (stkCode == null || stkCode.length() != 6) {
            return;
        }
        if (this.this$0.pendingSelection != null) {
            this.this$0.clearSelection();
        }
        if (this.this$0.entrustType == 1) {
            // For type 1, column 9 becomes selectedValue.
            this.this$0.selectedValue = this.this$0.entrustRows.get(position)[9];
        }
        this.this$0.stockCodeInput.setStockCode(stkCode);
        this.this$0.stockCodeInput.getmEtCode().setSelection(stkCode.length());
    }
}
