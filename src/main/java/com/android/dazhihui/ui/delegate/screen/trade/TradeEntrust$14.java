package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import java.util.ArrayList;

final class TradeEntrust$14 implements DropDownEditTextView.DropDownListener {
    final TradeEntrust entrust;

    TradeEntrust$14(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    /**
     * position indexes TradeHelper.accounts, where column 0 is the type and column 1 the
     * account. The account list is rebuilt for that type with its first entry selected. Null text
     * is ignored.
     */
    @Override
    public final void onItemChange(String text, int position) {
        if (text != null) {
            entrust.accountType = TradeHelper.accounts[position][0];
            entrust.account = TradeHelper.accounts[position][1];
            String[] accounts = entrust.accountsOfType(entrust.accountType);
            ArrayList<String> accountList = new ArrayList<>();
            int i = 0;
            while (i < accounts.length) {
                accountList.add(accounts[i]);
                i += 1;
            }
            entrust.accountView.setData(accountList, 0, true);
        }
    }
}
