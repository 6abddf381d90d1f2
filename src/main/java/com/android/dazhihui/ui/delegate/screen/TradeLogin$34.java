package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.NavigationRequest;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$34 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$34(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // 5011 is the code TradeLogin$40$1 uses for btnFindAccount, but no Bundle is passed here.
        // A null intent means nothing starts.
        NavigationRequest localNavigationRequest = new NavigationRequest(this.this$0.getActivity(), (Bundle) null, 5011);
        Intent localIntent = EventDispatcher.dispatch(localNavigationRequest);
        if(localIntent != null) {
            this.this$0.getActivity().startActivity(localIntent);
        }
    }
}
