package com.android.dazhihui.ui.widget;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.delegate.model.TradeHelper;

/**
 * Two-row trade popup. Logged-out users get the full trade screen through startTrade. Logged-in
 * users get quickTrade, with different codes for each row.
 */
final class StockBottomFastWidget$TradeMenuClickListener implements AdapterView.OnItemClickListener {
    final /* synthetic */ StockBottomFastWidget this$0;

    StockBottomFastWidget$TradeMenuClickListener(StockBottomFastWidget stockBottomFastWidget) {
        this.this$0 = stockBottomFastWidget;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (!TradeHelper.isLoggedIn()) {
            if (i == 0) {
                // substring(2) drops the first two characters of the stock code, so the code must
                // be at least two characters long.
                TradeHelper.startTrade(this.this$0.context, this.this$0.stock.getMarketType(), this.this$0.stock.getCode().substring(2), null, 17);
            } else if (i == 1) {
                TradeHelper.startTrade(this.this$0.context, this.this$0.stock.getMarketType(), this.this$0.stock.getCode().substring(2), null, 3);
            }
        } else if (i == 0) {
            this.this$0.quickTrade(5);
        } else if (i == 1) {
            this.this$0.quickTrade(7);
        }
        // Positions other than 0 and 1 do nothing except close the popup.
        if (this.this$0.tradePopup.isShowing()) {
            this.this$0.tradePopup.dismiss();
        }
    }
}
