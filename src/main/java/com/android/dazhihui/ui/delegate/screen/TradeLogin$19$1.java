/*
 * Confirm action of the delete-account dialog. It holds the account string captured when the
 * dialog was built. When the user confirms, it asks the outer screen to remove that account.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.ConfirmDialog2;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$19$1 implements ConfirmDialog2.ConfirmListener {
    final TradeLogin$19 this$1;
    
    final String var$account;
    
    TradeLogin$19$1(TradeLogin$19 outer,
	    final String var$account) {
    	this.this$1 = outer;
	    this.var$account = var$account;
    }
    
    @Override
    public final void onListener() {
        this.this$1.tradeLogin.removeAccount(this.var$account);
    }
}
