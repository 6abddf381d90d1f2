/*
 * Handles taps on rows of the entrust form's holdings table. A valid row loads its stock code into
 * the code input, and when entrustType is 1 it also records the row's account. Column clicks and
 * long clicks are ignored.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.ui.widget.TableLayoutGroup;

final class TradeEntrust$1 implements TableLayoutGroup.OnTableLayoutClickListener {
    final TradeEntrust entrust;

    TradeEntrust$1(TradeEntrust tradeEntrust) {
        entrust = tradeEntrust;
    }

    @Override
    public final void onColumnClick(int position) {
    }

    @Override
    public final void onRowLongClick(TableLayoutGroup.RowData rowData) {
    }

    @Override
    public final void onRowClick(TableLayoutGroup.RowData rowData, int position) {
        // Rows outside the data model, such as a negative position, are ignored.
        if ((position >= 0) && (position < entrust.holdTable.getDataModel().size())) {
            if (entrust.selectedCode != null) {
                entrust.resetStock();
            }
            if (entrust.entrustType == 1) {
                int i = 0;
                while (i < entrust.holdFields.length) {
                    // The account comes from the column whose field id is "1019"; if several
                    // columns match, the last one wins.
                    if (entrust.holdFields[i].equals("1019")) {
                        entrust.holdAccount = rowData.values[i];
                    }
                    i += 1;
                }
            }
            String code = rowData.code;
            if (code != null) {
                // fromList is set only while the code is not locked.
                if (!entrust.isCodeLocked) {
                    entrust.codeView.fromList = true;
                }
                entrust.codeView.setStockCode(code);
            }
        }
    }
}
