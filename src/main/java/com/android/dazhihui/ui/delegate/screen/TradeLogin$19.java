package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;
import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$19 implements DropDownEditTextView2.ItemDeleteListener {
    final TradeLogin this$0;
    
    TradeLogin$19(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onItemDelete(final String account) {
        ConfirmDialog2 localConfirmDialog = new ConfirmDialog2();
        localConfirmDialog.setTitle(this.this$0.getString(R.string.warn));
        localConfirmDialog.message = "确定要删除该账号？";
        localConfirmDialog.setPositiveButton(this.this$0.getString(R.string.confirm), new TradeLogin$19$1(this, account));
        localConfirmDialog.setNegativeButton(this.this$0.getString(R.string.cancel), null);
        localConfirmDialog.show(this.this$0.getActivity());
    }
}
