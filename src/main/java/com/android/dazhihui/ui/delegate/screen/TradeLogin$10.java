/*
 * Toggles the outer login screen's keep-online option. A click while mOnlineMinutes is 0 turns the
 * option on with the default minutes. Any other value turns it off. Both branches save the value
 * and update the circle icon and the time label.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$10 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$10(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        // Zero means off, so this branch turns the option on. The new value is saved before the
        // outer helper access$5200 runs and before the views change.
        if(this.tradeLogin.mOnlineMinutes == 0) {
            this.tradeLogin.mOnlineMinutes = AppUtil.getDefaultOnlineMinutes();
            this.tradeLogin.saveOnlineMinutes();
            TradeLogin.access$5200(this.tradeLogin);
            this.tradeLogin.mOnlineTimeCircle.setImageResource(R.drawable.trade_online_selected);
            // 1440 minutes is one day. For example, 2880 shows 2880/24/60 = 2 with the day suffix,
            // and 30 shows 30 with the minute suffix. Integer division drops partial days, so 2000
            // shows 1.
            if(this.tradeLogin.mOnlineMinutes >= 1440) {
                this.tradeLogin.mOnlineTimeText.setText(String.valueOf(this.tradeLogin.mOnlineMinutes / 24 / 60) + "\u5929");
            } else {
                this.tradeLogin.mOnlineTimeText.setText(String.valueOf(this.tradeLogin.mOnlineMinutes) + "\u5206\u949f");
            }
            this.tradeLogin.mOnlineTimeTextLayout.setVisibility(View.VISIBLE);
        } else {
            this.tradeLogin.mOnlineMinutes = 0;
            this.tradeLogin.saveOnlineMinutes();
            this.tradeLogin.mOnlineTimeCircle.setImageResource(R.drawable.trade_online_not_selected);
            this.tradeLogin.mOnlineTimeTextLayout.setVisibility(View.GONE);
        }
    }
}
