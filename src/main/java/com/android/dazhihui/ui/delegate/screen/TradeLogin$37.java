/*
 * Switches the online-time popup from minutes to days, and does nothing if it is already in days.
 * It stores the minute progress, relabels the unit and the range ends, and highlights the day
 * option. It then rescales the seek bar.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$37 implements View.OnClickListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$37(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onClick(View clickedView) {
        if(this.tradeLogin.mOnlineInMinutes) {
            this.tradeLogin.mOnlineInMinutes = false;
            // The minute progress is kept in mDefaultMinutes so that switching back through
            // TradeLogin$36 restores it.
            this.tradeLogin.mDefaultMinutes = this.tradeLogin.mOnlineSeekBar.getProgress();
            this.tradeLogin.mUnitLabel.setText("天");
            this.tradeLogin.mMinLabel.setText("" + this.tradeLogin.mMinOnlineDays);
            this.tradeLogin.mMaxLabel.setText("" + this.tradeLogin.mMaxOnlineDays);
            this.tradeLogin.mDaysLabel.setTextColor(-16777216);
            this.tradeLogin.mDaysImage.setImageResource(R.drawable.keeplogining_selected);
            this.tradeLogin.mTodayLabel.setTextColor(this.tradeLogin.getResources().getColor(R.color.keeplogining_textcolor_unselected));
            this.tradeLogin.mTodayImage.setImageResource(R.drawable.keeplogining_unselected);
            // The bar spans max minus min days, because TradeLogin$35 adds mMinOnlineDays back.
            // For example, a range of 1 to 30 days gives bar values 0 to 29.
            this.tradeLogin.mOnlineSeekBar.setMax(this.tradeLogin.mMaxOnlineDays - this.tradeLogin.mMinOnlineDays);
            this.tradeLogin.mOnlineSeekBar.setProgress(this.tradeLogin.mDefaultDays);
        }
    }
}
