/*
 * Handles taps on the list backed by holdData, whose entries are String arrays with the stock code
 * at index 4 and, for entrustType 1, the account at index 9.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.View;
import android.widget.AdapterView;

final class TradeEntrust$12 implements AdapterView.OnItemClickListener {
    final TradeEntrust entrust;

    TradeEntrust$12(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String code = ((String[]) entrust.holdData.get(position))[4];
        // Only six-character codes are taken; a null code or any other length leaves the form
        // untouched.
        if ((code != null) && (code.length() == 6)) {
            if (entrust.selectedCode != null) {
                entrust.resetStock();
            }
            if (entrust.entrustType == 1) {
                entrust.holdAccount = ((String[]) entrust.holdData.get(position))[9];
            }
            entrust.codeView.setStockCode(code);
        }
    }
}
