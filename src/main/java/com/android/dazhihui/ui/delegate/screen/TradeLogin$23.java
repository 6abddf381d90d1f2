/*
 * Opens the in-app browser on the password-change page. AppUtil.txPassChangeUrl goes under nexturl
 * and the link's own text goes under names. Both travel in a Bundle on an explicit intent for
 * BrowserActivity.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppUtil;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$23 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$23(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putString("nexturl", AppUtil.txPassChangeUrl);
        bundle.putString("names", this.tradeLogin.mTxPassChangeText.getText().toString());
        intent.putExtras(bundle);
        intent.setClass(this.tradeLogin.getActivity(), BrowserActivity.class);
        this.tradeLogin.startActivity(intent);
    }
}
