/*
 * Adapts a fund-flow completion callback so that finishing resumes the owning notice handler's
 * flow.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.delegate.screen.fund.FundCallbacks;

/**
 * 基金交易回调适配器
 */
final class FundCallbackAdapter implements FundCallbacks.FundCallback {
    final TradeNoticeHandler owner;

    FundCallbackAdapter(TradeNoticeHandler owner) {
        this.owner = owner;
    }

    public final void onComplete() {
        // Uses the owner's FlowCallback, so the owner must have been built with a non-null
        // callback.
        owner.callback.onProceed();
    }
}
