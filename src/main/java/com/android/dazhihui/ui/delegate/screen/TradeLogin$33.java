package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$33 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$33(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // Converts the label to minutes. When mOnlineInDays is true the label already holds
        // minutes; otherwise the days are multiplied by 1440, so 3 becomes 4320.
        if(this.this$0.mOnlineInMinutes) {
            this.this$0.mOnlineMinutes = Integer.parseInt(this.this$0.mOnlineTimeLabel.getText().toString());
        } else {
            this.this$0.mOnlineMinutes = Integer.parseInt(this.this$0.mOnlineTimeLabel.getText().toString()) * 24 * 60;
        }
        this.this$0.updateOnlineTimeViews();
        this.this$0.mOnlinePopup.dismiss();
    }
}
