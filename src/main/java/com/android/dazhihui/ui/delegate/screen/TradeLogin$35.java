package com.android.dazhihui.ui.delegate.screen;

import android.widget.SeekBar;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$35 implements SeekBar.OnSeekBarChangeListener {
    final TradeLogin this$0;
    
    TradeLogin$35(TradeLogin param1) {
        this.this$0 = param1;
    }
    
    @Override
    public final void onProgressChanged(SeekBar param1SeekBar, int param1Int, boolean param1Boolean) {
        // Progress is an offset from the minimum: 5 when mOnlineInDays is true, otherwise
        // mMinOnlineDays. For example, progress 10 shows 15 in the first case.
        if(this.this$0.mOnlineInMinutes) {
            param1Int += 5;
        } else {
            param1Int += this.this$0.mMinOnlineDays;
        }
        this.this$0.mOnlineTimeLabel.setText(String.valueOf(param1Int));
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar param1SeekBar) {}
    
    @Override
    public final void onStopTrackingTouch(SeekBar param1SeekBar) {}
}
