/*
 * Asks EventDispatcher for the screen registered under 5011, passing the activity and no extras.
 * The returned intent is started only if it is non-null, so a null result makes the click do
 * nothing.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.NavigationRequest;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$34 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$34(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        NavigationRequest request = new NavigationRequest(this.tradeLogin.getActivity(), (Bundle) null, 5011);
        Intent screenIntent = EventDispatcher.dispatch(request);
        if(screenIntent != null) {
            this.tradeLogin.getActivity().startActivity(screenIntent);
        }
    }
}
