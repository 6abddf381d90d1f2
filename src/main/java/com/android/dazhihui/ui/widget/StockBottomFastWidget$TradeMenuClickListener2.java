package com.android.dazhihui.ui.widget;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.delegate.model.TradeHelper;

/**
 * Second trade popup with the same layout as the first, but each row maps to its own startTrade
 * and quickTrade codes.
 */
final class StockBottomFastWidget$TradeMenuClickListener2 implements AdapterView.OnItemClickListener {
    final /* synthetic */ StockBottomFastWidget this$0;

    StockBottomFastWidget$TradeMenuClickListener2(StockBottomFastWidget stockBottomFastWidget) {
        this.this$0 = stockBottomFastWidget;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (!TradeHelper.isLoggedIn()) {
            if (i == 0) {
                // The stock code loses its first two characters here too, so it needs at least
                // two.
                TradeHelper.startTrade(this.this$0.context, this.this$0.stock.getMarketType(), this.this$0.stock.getCode().substring(2), null, 18);
            } else if (i == 1) {
                TradeHelper.startTrade(this.this$0.context, this.this$0.stock.getMarketType(), this.this$0.stock.getCode().substring(2), null, 4);
            }
        } else if (i == 0) {
            this.this$0.quickTrade(6);
        } else if (i == 1) {
            this.this$0.quickTrade(8);
        }
        // Any other position only closes the popup.
        if (this.this$0.tradePopup2.isShowing()) {
            this.this$0.tradePopup2.dismiss();
        }
    }
}
