/*
 * Handles taps on the entrust list. It reads the stock code from column 4 of the tapped row in
 * entrustRows, clears any pending selection and loads the code into the code input. For
 * entrustType 1 it also copies column 9 into selectedValue.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;
import android.widget.AdapterView;

class MarginCommonEntrust$15 implements AdapterView.OnItemClickListener {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$15(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String stkCode = this.marginEntrust.entrustRows.get(position)[4];
        // Only a six-character code is used. A null code or a code of any other length leaves the
        // form unchanged.
        if (stkCode == null || stkCode.length() != 6) {
            return;
        }
        if (this.marginEntrust.pendingSelection != null) {
            this.marginEntrust.clearSelection();
        }
        if (this.marginEntrust.entrustType == 1) {
            this.marginEntrust.selectedValue = this.marginEntrust.entrustRows.get(position)[9];
        }
        this.marginEntrust.stockCodeInput.setStockCode(stkCode);
        this.marginEntrust.stockCodeInput.getmEtCode().setSelection(stkCode.length());
    }
}
