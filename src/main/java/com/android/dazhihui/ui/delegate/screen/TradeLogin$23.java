package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppUtil;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$23 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$23(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        Bundle localBundle = new Bundle();
        Intent localIntent = new Intent();
        // Opens AppUtil.txPassChangeUrl in BrowserActivity under nexturl, with the link's current
        // text under names. Both keys must match what BrowserActivity reads.
        localBundle.putString("nexturl", AppUtil.txPassChangeUrl);
        localBundle.putString("names", this.this$0.mTxPassChangeText.getText().toString());
        localIntent.putExtras(localBundle);
        localIntent.setClass(this.this$0.getActivity(), BrowserActivity.class);
        this.this$0.startActivity(localIntent);
    }
}
