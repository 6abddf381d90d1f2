/*
 * Handles clicks on the owning MarginCommonEntrust's table, where a row click copies data from the
 * chosen row into the order form. For entrustType 4 it reads the trade record by line number,
 * stores the contract values in static fields and sets the stock code. For other types it takes
 * the code from the clicked row itself, and for type 1 it also takes the column keyed "1019". Row
 * selection and column clicks do nothing.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

class MarginCommonEntrust$14 implements TableLayoutGroup.OnTableLayoutClickListener {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$14(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.OnTableLayoutClickListener
    public void onRowSelected(TableLayoutGroup.RowData row) {
    }

    @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.OnTableLayoutClickListener
    public void onColumnClick(int col) {
    }

    @Override // com.android.dazhihui.ui.widget.TableLayoutGroup.OnTableLayoutClickListener
    public void onRowClick(TableLayoutGroup.RowData row, int lineNum) {
        if (lineNum < 0 || lineNum >= this.marginEntrust.tableLayout.getDataModel().size()) {
            return;
        }
        // Any pending selection is cleared before the new row's values are written into the form.
        if (this.marginEntrust.pendingSelection != null) {
            this.marginEntrust.clearSelection();
        }
        if (this.marginEntrust.entrustType == 4) {
            // The record is looked up by line number rather than read from row. Each value passes
            // through Functions.nonNull, and the three contract values go into static fields
            // shared by every instance.
            Hashtable<String, String> hashtable = this.marginEntrust.getmTradeData(lineNum);
            MarginCommonEntrust.contractNo = Functions.nonNull(hashtable.get("1911"));
            MarginCommonEntrust.sysNo = Functions.nonNull(hashtable.get("1221"));
            MarginCommonEntrust.contractSerial = Functions.nonNull(hashtable.get("1463"));
            String stkCode = Functions.nonNull(hashtable.get("1036"));
            // The contract label and serial text change only for contract entrusts, but the stock
            // code below is set for every type-4 click.
            if (this.marginEntrust.isContractEntrust()) {
                this.marginEntrust.contractLabel.setText("合约号:" + MarginCommonEntrust.contractNo);
                this.marginEntrust.serialText.setText(MarginCommonEntrust.contractSerial);
            }
            this.marginEntrust.stockCodeInput.setStockCode(stkCode);
            // Moves the cursor to the end of the code just entered.
            this.marginEntrust.stockCodeInput.getmEtCode().setSelection(stkCode.length());
            return;
        }
        if (this.marginEntrust.entrustType == 1) {
            // Finds the column whose key is "1019" and takes the clicked row's value at that
            // index. If the key occurs more than once, the last match wins.
            for (int i = 0; i < this.marginEntrust.fieldKeys.length; i++) {
                if (this.marginEntrust.fieldKeys[i].equals("1019")) {
                    this.marginEntrust.selectedValue = row.values[i];
                }
            }
        }
        String code = row.code;
        if (code != null) {
            // fromList is set only while the owner is not yet initialized.
            if (!this.marginEntrust.initialized) {
                this.marginEntrust.stockCodeInput.fromList = true;
            }
            this.marginEntrust.stockCodeInput.setStockCode(code);
            this.marginEntrust.stockCodeInput.getmEtCode().setSelection(code.length());
        }
    }
}
