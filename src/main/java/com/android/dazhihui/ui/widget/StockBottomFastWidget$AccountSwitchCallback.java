package com.android.dazhihui.ui.widget;

import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.TradeManager.AccountRecord;
import com.android.dazhihui.ui.delegate.event.AccountInfo;

/**
 * Keeps the record and info given at creation, so the switch targets that account even if the
 * callback runs later.
 */
final class StockBottomFastWidget$AccountSwitchCallback implements TradeManager.AccountSwitchListener {
    final /* synthetic */ AccountInfo info;
    final /* synthetic */ AccountRecord record;
    final /* synthetic */ StockBottomFastWidget this$0;

    StockBottomFastWidget$AccountSwitchCallback(StockBottomFastWidget stockBottomFastWidget, AccountRecord accountRecord, AccountInfo accountInfo) {
        this.this$0 = stockBottomFastWidget;
        this.record = accountRecord;
        this.info = accountInfo;
    }

    @Override // com.android.dazhihui.ui.delegate.TradeManager.AccountSwitchListener
    public final void onSwitchSuccess() {
        TradeManager.getInstance().login(this.record, this.info);
    }

    @Override // com.android.dazhihui.ui.delegate.TradeManager.AccountSwitchListener
    public final void onSwitchCancel() {
        // On failure, the progress dialog goes away before the account state is reset and the user
        // is asked to log in again.
        this.this$0.getChangingAccountDialog().cancel();
        this.this$0.resetAccountState();
        this.this$0.showToast("切换账号失败，需要重新登陆。");
    }
}
