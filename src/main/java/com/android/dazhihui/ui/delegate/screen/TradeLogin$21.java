/*
 * Updates the verification area when the user picks a verification type. The code at the chosen
 * position decides three things: whether a generated code is shown, whether the input masks its
 * text, and whether the password-change link is visible. A null type name changes nothing.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.event.TradeLoginConfig;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.VerifyCodeGenerator;
import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$21 implements DropDownEditTextView.DropDownListener {
    final TradeLogin tradeLogin;

    TradeLogin$21(TradeLogin outer) {
        this.tradeLogin = outer;
    }

    @Override
    public final void onItemChange(String typeName, int position) {
        // position indexes getVerifyTypeIds, so it must stay within that array's bounds.
        if(typeName != null) {
            // For the YZM_ID type, a fresh code is generated, stored in mVerifyCode and shown in
            // the label. Any other type hides the label.
            if(TradeLoginConfig.getVerifyCodes()[position].equals(this.tradeLogin.getString(R.string.YZM_ID))) {
                this.tradeLogin.mVerifyCodeLabel.setVisibility(View.VISIBLE);
                TradeLogin login = this.tradeLogin;
                new VerifyCodeGenerator();
                login.mVerifyCode = VerifyCodeGenerator.generate();
                this.tradeLogin.mVerifyCodeLabel.setText(String.valueOf(this.tradeLogin.mVerifyCode));
            } else {
                this.tradeLogin.mVerifyCodeLabel.setVisibility(View.GONE);
            }
            if(TradeLoginConfig.getVerifyCodes()[position].equals(this.tradeLogin.getString(R.string.RZKL_ID))) {
                // 129 is TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD, which masks input for
                // the RZKL_ID type. 1 is plain text.
                this.tradeLogin.mVerifyCodeInput.setInputType(129);
            } else {
                this.tradeLogin.mVerifyCodeInput.setInputType(1);
            }
            // The change link may be null, so it is only toggled when present. Like the masking,
            // it is shown only for RZKL_ID.
            if(this.tradeLogin.mTxPassChangeText != null) {
                if(TradeLoginConfig.getVerifyCodes()[position].equals(this.tradeLogin.getString(R.string.RZKL_ID))) {
                    this.tradeLogin.mTxPassChangeText.setVisibility(View.VISIBLE);
                } else {
                    this.tradeLogin.mTxPassChangeText.setVisibility(View.GONE);
                }
            }
        }
    }
}
