package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.NavigationRequest;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$38 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$38(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // 5004 matches btnFindPsw in TradeLogin$40$1, and no extras are passed here. A null intent
        // from EventDispatcher leaves the screen as it is.
        NavigationRequest localNavigationRequest = new NavigationRequest(this.this$0.getActivity(), (Bundle) null, 5004);
        Intent localIntent = EventDispatcher.dispatch(localNavigationRequest);
        if(localIntent != null) {
            this.this$0.getActivity().startActivity(localIntent);
        }
    }
}
