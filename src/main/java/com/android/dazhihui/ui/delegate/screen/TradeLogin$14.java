/*
 * Reacts to a change in the trading-mode radio group. It clears the password and hides the
 * keyboard. It then loads the chosen mode's account list into the drop-down and records
 * mBusinessIndex as 0, 1 or 2. Last, it picks the row to select, consuming any pending mAccount,
 * refreshes the account types and reselects that row.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.widget.RadioGroup;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$14 implements RadioGroup.OnCheckedChangeListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$14(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        int i = 0;
        // The password is cleared on every mode change, even when the new mode's list is null.
        this.tradeLogin.clearPasswordInput();
        this.tradeLogin.mKeyboardHelper.hide();
        // If a mode's list is null, the drop-down data and mBusinessIndex stay unchanged.
        if(checkedId == this.tradeLogin.mModeTradeRadio.getId() && this.tradeLogin.mTab0Accounts != null) {
            this.tradeLogin.mAccountDropDown.setData(this.tradeLogin.mTab0Accounts, 0, true);
            this.tradeLogin.mBusinessIndex = 0;
        } else if(checkedId == this.tradeLogin.mModeMarginRadio.getId() && this.tradeLogin.mTab1Accounts != null) {
            this.tradeLogin.mAccountDropDown.setData(this.tradeLogin.mTab1Accounts, 0, true);
            this.tradeLogin.mBusinessIndex = 1;
        } else if(checkedId == this.tradeLogin.mModeStockOptionsRadio.getId() && this.tradeLogin.mTab2Accounts != null) {
            this.tradeLogin.mAccountDropDown.setData(this.tradeLogin.mTab2Accounts, 0, true);
            this.tradeLogin.mBusinessIndex = 2;
        }
        // checkedId is reused as the row to select. It is 0 unless a pending mAccount is found in
        // the current mode's list, and the pending account is consumed once, found or not.
        if(!this.tradeLogin.mAccountFound || this.tradeLogin.mAccount == null) {
            checkedId = i;
        } else {
            if(this.tradeLogin.mBusinessIndex == 0 && this.tradeLogin.mTab0Accounts != null && this.tradeLogin.mTab0Accounts.contains(this.tradeLogin.mAccount)) {
                checkedId = this.tradeLogin.mTab0Accounts.indexOf(this.tradeLogin.mAccount);
            } else if(this.tradeLogin.mBusinessIndex == 1 && this.tradeLogin.mTab1Accounts != null && this.tradeLogin.mTab1Accounts.contains(this.tradeLogin.mAccount)) {
                checkedId = this.tradeLogin.mTab1Accounts.indexOf(this.tradeLogin.mAccount);
            } else if(this.tradeLogin.mBusinessIndex == 2 && this.tradeLogin.mTab2Accounts != null && this.tradeLogin.mTab2Accounts.contains(this.tradeLogin.mAccount)) {
                checkedId = this.tradeLogin.mTab2Accounts.indexOf(this.tradeLogin.mAccount);
            } else {
                checkedId = 0;
            }
            this.tradeLogin.mAccount = null;
            this.tradeLogin.mAccountFound = false;
        }
        // updateAccountTypes runs after the pending account has been consumed and before the
        // selected row is applied.
        this.tradeLogin.updateAccountTypes();
        // An absent or empty list disables item deletion and returns before any row is selected.
        if(this.tradeLogin.mAccountDropDown.getDataList() == null || this.tradeLogin.mAccountDropDown.getDataList().size() <= 0) {
            this.tradeLogin.mAccountDropDown.setCanDelItem(false);
            return;
        }
        this.tradeLogin.mAccountDropDown.setCanDelItem(true);
        // Reapplies the current list with the chosen row. For example, in mode 1 a pending account
        // at index 2 of mTab1Accounts selects row 2, and a pending account missing from the list
        // selects row 0.
        this.tradeLogin.mAccountDropDown.setData(this.tradeLogin.mAccountDropDown.getDataList(), checkedId, true);
    }
}
