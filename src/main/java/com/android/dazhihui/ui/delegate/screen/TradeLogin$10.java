package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$10 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$10(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // A zero mOnlineMinutes means the stay-online option is off, so each click toggles between
        // off and the default value from AppUtil.
        if(this.this$0.mOnlineMinutes == 0) {
            this.this$0.mOnlineMinutes = AppUtil.getDefaultOnlineMinutes();
            this.this$0.saveOnlineMinutes();
            TradeLogin.access$5200(this.this$0);
            this.this$0.mOnlineTimeCircle.setImageResource(R.drawable.trade_online_selected);
            // 1440 minutes is one day. From that point the label shows whole days by integer
            // division, so 2880 shows 2 and 2000 shows 1.
            if(this.this$0.mOnlineMinutes >= 1440) {
                this.this$0.mOnlineTimeText.setText(String.valueOf(this.this$0.mOnlineMinutes / 24 / 60) + "\u5929");
            } else {
                this.this$0.mOnlineTimeText.setText(String.valueOf(this.this$0.mOnlineMinutes) + "\u5206\u949f");
            }
            this.this$0.mOnlineTimeTextLayout.setVisibility(View.VISIBLE);
        } else {
            this.this$0.mOnlineMinutes = 0;
            this.this$0.saveOnlineMinutes();
            this.this$0.mOnlineTimeCircle.setImageResource(R.drawable.trade_online_not_selected);
            this.this$0.mOnlineTimeTextLayout.setVisibility(View.GONE);
        }
    }
}
