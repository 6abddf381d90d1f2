/*
 * Runs when the user confirms an order. With appropriateness checks enabled, types 0, 2 and 3 are
 * passed to AppropriatenessManager together with the pending selection and the exchange code and
 * name, instead of being submitted here. Otherwise the order is submitted, the code input is
 * cleared and afterSubmit follows for contract entrusts. For broker id 8661, type 5 and a contract
 * entrust, a notice dialog must be confirmed before those steps run.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

class MarginCommonEntrust$5 implements ConfirmDialog2.ConfirmListener {
    final MarginCommonEntrust marginEntrust;

    MarginCommonEntrust$5(MarginCommonEntrust marginCommonEntrust) {
        this.marginEntrust = marginCommonEntrust;
    }

    @Override // com.android.dazhihui.ui.widget.ConfirmDialog2.ConfirmListener
    public void onListener() {
        if (AppUtil.isAppropriatenessEnabled() && this.marginEntrust.entrustType == 0) {
            AppropriatenessManager.getInstance().start(this.marginEntrust.getActivity(), this.marginEntrust, this.marginEntrust.pendingSelection, this.marginEntrust.exchangeCode, this.marginEntrust.exchangeName, "22", "1", "0");
            return;
        }
        if (AppUtil.isAppropriatenessEnabled() && (this.marginEntrust.entrustType == 2 || this.marginEntrust.entrustType == 3)) {
            // Type 2 passes "10" and type 3 passes "11", and both pass "21". Type 0 above passes
            // "22" and "1".
            AppropriatenessManager.getInstance().start(this.marginEntrust.getActivity(), this.marginEntrust, this.marginEntrust.pendingSelection, this.marginEntrust.exchangeCode, this.marginEntrust.exchangeName, "21", this.marginEntrust.entrustType == 2 ? "10" : "11", "0");
            return;
        }
        // The notice appears only when all three conditions hold: broker id 8661, type 5 and a
        // contract entrust. Any other combination submits at once.
        if (AppUtil.getBrokerId() != 8661 || this.marginEntrust.entrustType != 5 || !this.marginEntrust.isContractEntrust()) {
            this.marginEntrust.submit(null, null);
            this.marginEntrust.stockCodeInput.clear();
            if (this.marginEntrust.isContractEntrust()) {
                this.marginEntrust.afterSubmit();
                return;
            }
            return;
        }
        ConfirmDialog2 dialog = new ConfirmDialog2();
        dialog.setTitle(this.marginEntrust.getResources().getString(R.string.tishixinxi));
        dialog.message = "尊敬的投资者：根据监管规定：“投资者卖出信用账户内融资买入尚未了结合约的证券所得价款，须先偿还该投资者的融资欠款”。您使用卖券还款指定合约方式归还负债后如有剩余资金，请继续使用现金还款方式偿还您的剩余融资负债，切实履行投资者义务。";
        dialog.setPositiveButton(this.marginEntrust.getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
            @Override // com.android.dazhihui.ui.widget.ConfirmDialog2.ConfirmListener
            public void onListener() {
                // Performs the same submit steps as the direct path, but only after the notice is
                // confirmed.
                MarginCommonEntrust$5.this.marginEntrust.submit(null, null);
                MarginCommonEntrust$5.this.marginEntrust.stockCodeInput.clear();
                if (MarginCommonEntrust$5.this.marginEntrust.isContractEntrust()) {
                    MarginCommonEntrust$5.this.marginEntrust.afterSubmit();
                }
            }
        });
        // The cancel button has no listener, so cancelling leaves the order unsubmitted and the
        // code input filled.
        dialog.setNegativeButton(this.marginEntrust.getString(R.string.cancel), (ConfirmDialog2.ConfirmListener) null);
        dialog.show(this.marginEntrust.getActivity());
    }
}
