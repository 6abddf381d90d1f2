package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$17 implements DropDownEditTextView2.ItemSelectListener {
    final TradeLogin this$0;
    
    TradeLogin$17(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onItemSelected(String param1String) {
        // Finds the tradeAccounts row whose column 2 matches the selection and whose column 0 equals
        // mBusinessIndex as text. With several matches the last wins, and -1 means none.
        int j = -1;
        int i = 0;
        while(i < AppConfig.tradeAccounts.length) {
            int k = j;
            if(AppConfig.tradeAccounts[i][2].equals(param1String)) {
                k = j;
                if(AppConfig.tradeAccounts[i][0].equals(new StringBuilder().append(this.this$0.mBusinessIndex).toString())) {
                    k = i;
                }
            }
            i++;
            j = k;
        }
        if(j != -1) {
            // The department field is filled only while it is clickable.
            if(this.this$0.mDepartInput.isClickable()) {
                this.this$0.mDepartCode = AppConfig.tradeAccounts[j][1];
                this.this$0.mDepartDisplayName = AppConfig.tradeAccounts[j][4];
                this.this$0.mDepartInput.setText(AppConfig.tradeAccounts[j][4]);
            }
            if(this.this$0.mBusinessCodes != null) {
                i = 0;
                // Every business code equal to the row's column 3 selects that account type and
                // applies its length filter.
                while(i < this.this$0.mBusinessCodes.length) {
                    if(AppConfig.tradeAccounts[j][3].equals(this.this$0.mBusinessCodes[i])) {
                        this.this$0.mAccountTypeDropDown.setData(this.this$0.mAccountTypeDropDown.getDataList(), i, false);
                        this.this$0.updateAccountFilter((String)this.this$0.mAccountTypeDropDown.getDataList().get(i));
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
