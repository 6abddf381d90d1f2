/*
 * Shows the online-time value while the seek bar moves. Progress counts up from the lower bound,
 * so 5 is added in minute mode and mMinOnlineDays in day mode. For example, progress 10 shows 15
 * in minute mode.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.widget.SeekBar;

/** Inner class of com/android/dazhihui/ui/delegate/screen/TradeLogin.java */
final class TradeLogin$35 implements SeekBar.OnSeekBarChangeListener {
    final TradeLogin tradeLogin;
    
    TradeLogin$35(TradeLogin outer) {
        this.tradeLogin = outer;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        if(this.tradeLogin.mOnlineInMinutes) {
            progressValue += 5;
        } else {
            progressValue += this.tradeLogin.mMinOnlineDays;
        }
        this.tradeLogin.mOnlineTimeLabel.setText(String.valueOf(progressValue));
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
