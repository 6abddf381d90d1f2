/*
 * Asks for confirmation before deleting an account from the drop-down. It builds a dialog with a
 * warning title, a fixed message, and confirm and cancel buttons. Only the confirm button removes
 * the account, through TradeLogin$19$1.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;
import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$19 implements DropDownEditTextView2.ItemDeleteListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$19(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onItemDelete(final String account) {
        ConfirmDialog2 dialog = new ConfirmDialog2();
        dialog.setTitle(this.tradeLogin.getString(R.string.warn));
        dialog.message = "确定要删除该账号？";
        dialog.setPositiveButton(this.tradeLogin.getString(R.string.confirm), new TradeLogin$19$1(this, account));
        // With a null listener, cancel just closes the dialog and runs no callback.
        dialog.setNegativeButton(this.tradeLogin.getString(R.string.cancel), null);
        dialog.show(this.tradeLogin.getActivity());
    }
}
