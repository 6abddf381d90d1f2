/*
 * Runs when the order confirmation is accepted. With entrustType 0 and appropriateness checks
 * enabled, AppropriatenessManager takes over with the stock code, the account type from the
 * TradeHelper.accounts row picked in accountTypeView, and the account. Otherwise the order is sent
 * with sendEntrust(null, null).
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.AppUtil;

final class TradeEntrust$5 implements ConfirmDialog2.ConfirmListener {
    final TradeEntrust entrust;

    TradeEntrust$5(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    @Override
    public final void onListener() {
        if ((entrust.entrustType == 0) && (AppUtil.isAppropriatenessEnabled())) {
            AppropriatenessManager.getInstance()
                    .start(entrust.getActivity(), entrust, entrust.selectedCode,
                            TradeHelper.accounts[entrust.accountTypeView.getSelectedItemPosition()][0],
                            entrust.account, "1", "1", "0");
        } else {
            entrust.sendEntrust(null, null);
            int channelId = AppUtil.getBrokerId();
            // After sending, the code input is emptied for every broker id except 8678.
            if (channelId != 8678) {
                entrust.codeView.setStockCode("");
            }
        }
    }
}
