/*
 * Runs when an account is picked in the drop-down and looks up its row in AppConfig.tradeAccounts
 * for the current mode. If a row is found, columns 1 and 4 fill the department fields. It also
 * selects the account type whose code in mBusinessCodes equals column 3, and filters accounts by
 * that type's text.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$17 implements DropDownEditTextView2.ItemSelectListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$17(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onItemSelected(String selectedItem) {
        // Finds the tradeAccounts row whose column 2 matches the selection and whose column 0 equals
        // mBusinessIndex as text. With several matches the last wins, and -1 means none.
        int j = -1;
        int i = 0;
        while(i < AppConfig.tradeAccounts.length) {
            int k = j;
            if(AppConfig.tradeAccounts[i][2].equals(selectedItem)) {
                k = j;
                if(AppConfig.tradeAccounts[i][0].equals(new StringBuilder().append(this.tradeLogin.mBusinessIndex).toString())) {
                    k = i;
                }
            }
            i++;
            j = k;
        }
        if(j != -1) {
            // The department fields are only filled when the department input is clickable.
            // Otherwise the current code and name are kept.
            if(this.tradeLogin.mDepartInput.isClickable()) {
                this.tradeLogin.mDepartCode = AppConfig.tradeAccounts[j][1];
                this.tradeLogin.mDepartDisplayName = AppConfig.tradeAccounts[j][4];
                this.tradeLogin.mDepartInput.setText(AppConfig.tradeAccounts[j][4]);
            }
            if(this.tradeLogin.mBusinessCodes != null) {
                i = 0;
                while(i < this.tradeLogin.mBusinessCodes.length) {
                    // Every matching code reselects and refilters, so with duplicate codes the
                    // last index wins. For example, if column 3 equals mBusinessCodes[1], type row
                    // 1 is selected and its text is used as the filter.
                    if(AppConfig.tradeAccounts[j][3].equals(this.tradeLogin.mBusinessCodes[i])) {
                        this.tradeLogin.mAccountTypeDropDown.setData(this.tradeLogin.mAccountTypeDropDown.getDataList(), i, false);
                        this.tradeLogin.updateAccountFilter((String)this.tradeLogin.mAccountTypeDropDown.getDataList().get(i));
                    }
                    i++;
                }
            }
            if(TradeManager.getInstance().session == null) {
                return;
            }
        }
    }
}
