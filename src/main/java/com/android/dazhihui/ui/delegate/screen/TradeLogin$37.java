package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$37 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$37(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // This reverses TradeLogin$36: it saves the minute progress and restores the day progress.
        // The max is mMaxOnlineDays minus mMinOnlineDays because progress is added to the minimum.
        // -16777216 is opaque black.
        if(this.this$0.mOnlineInMinutes) {
            this.this$0.mOnlineInMinutes = false;
            this.this$0.mDefaultMinutes = this.this$0.mOnlineSeekBar.getProgress();
            this.this$0.mUnitLabel.setText("天");
            this.this$0.mMinLabel.setText("" + this.this$0.mMinOnlineDays);
            this.this$0.mMaxLabel.setText("" + this.this$0.mMaxOnlineDays);
            this.this$0.mDaysLabel.setTextColor(-16777216);
            this.this$0.mDaysImage.setImageResource(R.drawable.keeplogining_selected);
            this.this$0.mTodayLabel.setTextColor(this.this$0.getResources().getColor(R.color.keeplogining_textcolor_unselected));
            this.this$0.mTodayImage.setImageResource(R.drawable.keeplogining_unselected);
            this.this$0.mOnlineSeekBar.setMax(this.this$0.mMaxOnlineDays - this.this$0.mMinOnlineDays);
            this.this$0.mOnlineSeekBar.setProgress(this.this$0.mDefaultDays);
        }
    }
}
