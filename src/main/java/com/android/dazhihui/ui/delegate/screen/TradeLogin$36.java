package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.R;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$36 implements View.OnClickListener {
    final TradeLogin this$0;
    
    TradeLogin$36(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onClick(View param1View) {
        // Switching to the minute scale saves the day progress. It then sets the seek bar max to
        // mMaxOnlineMinutes minus 5, so progress plus 5 matches the label. Clicking while already
        // selected does nothing.
        if(!this.this$0.mOnlineInMinutes) {
            this.this$0.mOnlineInMinutes = true;
            this.this$0.mDefaultDays = this.this$0.mOnlineSeekBar.getProgress();
            this.this$0.mUnitLabel.setText("分钟");
            this.this$0.mMinLabel.setText("5");
            this.this$0.mMaxLabel.setText("" + this.this$0.mMaxOnlineMinutes);
            this.this$0.mTodayLabel.setTextColor(-16777216);
            this.this$0.mTodayImage.setImageResource(R.drawable.keeplogining_selected);
            this.this$0.mDaysLabel.setTextColor(this.this$0.getResources().getColor(R.color.keeplogining_textcolor_unselected));
            this.this$0.mDaysImage.setImageResource(R.drawable.keeplogining_unselected);
            this.this$0.mOnlineSeekBar.setMax(this.this$0.mMaxOnlineMinutes - 5);
            this.this$0.mOnlineSeekBar.setProgress(this.this$0.mDefaultMinutes);
        }
    }
}
