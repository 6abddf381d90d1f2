/*
 * Reacts to a choice in a drop-down whose index addresses rows of TradeHelper.accounts. It stores
 * the chosen row's code and name as the owner's exchangeCode and exchangeName. When
 * dropdownEnabled is set, it then reloads exchangeDropDown with the names that accountsOf returns
 * for that code.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import java.util.ArrayList;

class MarginCommonEntrust$16 implements DropDownEditTextView.DropDownListener {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$16(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // com.android.dazhihui.ui.widget.DropDownEditTextView.DropDownListener
    public void onItemChange(String value, int index) {
        // A null value leaves exchangeCode, exchangeName and the drop-down unchanged.
        if (value == null) {
            return;
        }
        MarginCommonEntrust marginCommonEntrust = this.marginEntrust;
        String[][] strArr = TradeHelper.accounts;
        int i = 0;
        // The index selects a row of TradeHelper.accounts, with column 0 the code and column
        // 1 the name. An index beyond the table throws.
        marginCommonEntrust.exchangeCode = strArr[index][0];
        this.marginEntrust.exchangeName = TradeHelper.accounts[index][1];
        if (this.marginEntrust.dropdownEnabled) {
            String[] names = this.marginEntrust.accountsOf(this.marginEntrust.exchangeCode);
            ArrayList<String> data = new ArrayList<>();
            // Copies every name in order. An empty array gives the drop-down an empty list, and
            // setData is always called with position 0 once the loop ends.
            while (true) {
                int i2 = i;
                int length = names.length;
                if (i2 < length) {
                    data.add(names[i2]);
                    i = i2 + 1;
                } else {
                    this.marginEntrust.exchangeDropDown.setData(data, 0, true);
                    return;
                }
            }
        }
    }
}
