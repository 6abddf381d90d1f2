/*
 * Switches the online-time popup from days to minutes, and does nothing if it is already in
 * minutes. It stores the day progress, relabels the unit and the range ends, and highlights the
 * minute option. It then rescales the seek bar.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$36 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$36(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        if(!this.tradeLogin.mOnlineInMinutes) {
            this.tradeLogin.mOnlineInMinutes = true;
            // The day progress is kept in mDefaultDays so that switching back through
            // TradeLogin$37 restores it.
            this.tradeLogin.mDefaultDays = this.tradeLogin.mOnlineSeekBar.getProgress();
            this.tradeLogin.mUnitLabel.setText("分钟");
            this.tradeLogin.mMinLabel.setText("5");
            this.tradeLogin.mMaxLabel.setText("" + this.tradeLogin.mMaxOnlineMinutes);
            // -16777216 is opaque black (0xFF000000). It marks the selected option's label.
            this.tradeLogin.mTodayLabel.setTextColor(-16777216);
            this.tradeLogin.mTodayImage.setImageResource(R.drawable.keeplogining_selected);
            this.tradeLogin.mDaysLabel.setTextColor(this.tradeLogin.getResources().getColor(R.color.keeplogining_textcolor_unselected));
            this.tradeLogin.mDaysImage.setImageResource(R.drawable.keeplogining_unselected);
            // The bar spans the maximum minus the 5-minute floor, which TradeLogin$35 adds back.
            // For example, a maximum of 240 gives a range of 0 to 235.
            this.tradeLogin.mOnlineSeekBar.setMax(this.tradeLogin.mMaxOnlineMinutes - 5);
            this.tradeLogin.mOnlineSeekBar.setProgress(this.tradeLogin.mDefaultMinutes);
        }
    }
}
