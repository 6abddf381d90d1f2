package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.event.TradeLoginConfig;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.VerifyCodeGenerator;
import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$21 implements DropDownEditTextView.DropDownListener {
    final TradeLogin this$0;

    TradeLogin$21(TradeLogin param1) {
        this.this$0 = param1;
    }

    @Override
    public final void onItemChange(String param1String, int param1Int) {
        // param1Int indexes getVerifyTypeIds, so it must stay within that array's bounds.
        if(param1String != null) {
            // Choosing the YZM_ID type generates and shows a fresh code on every selection. Other
            // types hide the label.
            if(TradeLoginConfig.getVerifyCodes()[param1Int].equals(this.this$0.getString(R.string.YZM_ID))) {
                this.this$0.mVerifyCodeLabel.setVisibility(View.VISIBLE);
                TradeLogin localTradeLogin = this.this$0;
                new VerifyCodeGenerator();
                localTradeLogin.mVerifyCode = VerifyCodeGenerator.generate();
                this.this$0.mVerifyCodeLabel.setText(String.valueOf(this.this$0.mVerifyCode));
            } else {
                this.this$0.mVerifyCodeLabel.setVisibility(View.GONE);
            }
            if(TradeLoginConfig.getVerifyCodes()[param1Int].equals(this.this$0.getString(R.string.RZKL_ID))) {
                // 129 is text with the password variation, which masks input for RZKL_ID, and 1 is
                // plain text. The change-password link is shown only for RZKL_ID.
                this.this$0.mVerifyCodeInput.setInputType(129);
            } else {
                this.this$0.mVerifyCodeInput.setInputType(1);
            }
            if(this.this$0.mTxPassChangeText != null) {
                if(TradeLoginConfig.getVerifyCodes()[param1Int].equals(this.this$0.getString(R.string.RZKL_ID))) {
                    this.this$0.mTxPassChangeText.setVisibility(View.VISIBLE);
                } else {
                    this.this$0.mTxPassChangeText.setVisibility(View.GONE);
                }
            }
        }
    }
}
