/*
 * Handles the confirm of the account dialog. It counts the activity's ticked checkboxes and saves
 * the ticked account rows through NewStockTwoMainActivity.saveStockAccount, keyed by the current
 * trade type and login account number. Zero or more than two ticks keep the dialog open and show a
 * toast. One tick saves with clear set, and two ticks save each row without clearing.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.widget.ConfirmDialog2;

public final class ConfirmAccountListener implements ConfirmDialog2.ConfirmListener {
    final NewStockTwoMainActivity activity;
    final ConfirmDialog2 dialog;

    public ConfirmAccountListener(NewStockTwoMainActivity activity, ConfirmDialog2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // com.android.dazhihui.ui.widget.ConfirmDialog2.ConfirmListener
    public final void onListener() {
        // With no checkbox array, nothing is counted, saved or shown.
        if (this.activity.checkBoxes != null) {
            int count = 0;
            for (int i2 = 0; i2 < this.activity.checkBoxes.length; i2++) {
                if (this.activity.checkBoxes[i2].isChecked()) {
                    count++;
                }
            }
            if (count == 0) {
                this.dialog.keepOpen();
                this.activity.showShortToast("必须选一个股东账号");
            } else if (count == 1) {
                int i3 = 0;
                while (true) {
                    if (i3 >= this.activity.checkBoxes.length) {
                        return;
                    }
                    if (this.activity.checkBoxes[i3].isChecked()) {
                        // clear is true, so every saved row for this trade type and login key is
                        // dropped before this single row is appended. Row columns 0 and 1 become
                        // the saved account and code.
                        NewStockTwoMainActivity.saveStockAccount(TradeHelper.accountType + "", TradeConstants.accountNo, this.activity.accountRows[i3][0], this.activity.accountRows[i3][1], true);
                        return;
                    }
                    i3++;
                }
            } else if (count == 2) {
                // count is 2, so exactly two slots are filled, in checkbox order, with column 0 of
                // each ticked row.
                String[] mSelectedAccount2 = new String[2];
                int i4 = 0;
                for (int i5 = 0; i5 < this.activity.checkBoxes.length; i5++) {
                    if (this.activity.checkBoxes[i5].isChecked()) {
                        mSelectedAccount2[i4] = this.activity.accountRows[i5][0];
                        i4++;
                    }
                }
                if (mSelectedAccount2[0].equals(mSelectedAccount2[1])) {
                    this.dialog.keepOpen();
                    this.activity.showShortToast("保存时最多两个且只能是一个沪A一个深A");
                }
                for (int i6 = 0; i6 < this.activity.checkBoxes.length; i6++) {
                    if (this.activity.checkBoxes[i6].isChecked()) {
                        // clear is false, so each row either replaces column 3 of a saved entry
                        // with the same type, key and account, or is appended. Other saved rows
                        // for the key are kept.
                        NewStockTwoMainActivity.saveStockAccount(TradeHelper.accountType + "", TradeConstants.accountNo, this.activity.accountRows[i6][0], this.activity.accountRows[i6][1], false);
                    }
                }
            } else {
                this.dialog.keepOpen();
                this.activity.showShortToast("保存时最多两个且只能是一个沪A一个深A");
            }
        }
    }
}
