package com.android.dazhihui.ui.widget;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.event.AccountInfo;
import com.android.dazhihui.ui.delegate.model.TradeHelper;

/**
 * Handles taps in the entry popup. The tapped position indexes stockEntries directly, so the list
 * and the adapter rows must stay in the same order.
 */
final class StockBottomFastWidget$EntryClickListener implements AdapterView.OnItemClickListener {
    final /* synthetic */ StockBottomFastWidget this$0;

    StockBottomFastWidget$EntryClickListener(StockBottomFastWidget stockBottomFastWidget) {
        this.this$0 = stockBottomFastWidget;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Read up front but used only in the logged-in branch.
        AccountInfo accountInfo = this.this$0.currentAccountInfo();
        // When logged out, every tap opens trade for the tapped entry.
        if (!TradeHelper.isLoggedIn()) {
            this.this$0.stockEntries.get(i);
            this.this$0.openTrade(false, this.this$0.stockEntries.get(i).name, this.this$0.stockEntries.get(i).code);
        } else {
            this.this$0.stockEntries.get(i);
            // Only reopen when the entry differs from the current account
            if (!this.this$0.stockEntries.get(i).code.equals(accountInfo.accountNumber) || !this.this$0.stockEntries.get(i).name.equals("" + accountInfo.entrustMode)) {
                this.this$0.openTrade(false, this.this$0.stockEntries.get(i).name, this.this$0.stockEntries.get(i).code);
            }
        }
        // The popup closes whether or not a trade was reopened.
        if (this.this$0.entryPopup.isShowing()) {
            this.this$0.entryPopup.dismiss();
        }
    }
}
