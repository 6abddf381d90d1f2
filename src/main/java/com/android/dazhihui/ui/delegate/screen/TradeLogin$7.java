/*
 * Handles a touch on the account drop-down by showing the keyboard helper, aiming it at the
 * drop-down's edit text, focusing that text and passing the touch x position to the helper.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.MotionEvent;

import com.android.dazhihui.ui.widget.DropDownEditTextView2;

final class TradeLogin$7
  implements DropDownEditTextView2.TouchListener
{
  final TradeLogin tradeLogin;
  
  TradeLogin$7(TradeLogin outer)
  {
    this.tradeLogin = outer;
  }
  
  @Override
  public final void onTouch(MotionEvent event)
  {
    this.tradeLogin.mKeyboardHelper.show();
    this.tradeLogin.mKeyboardHelper.setEditText(this.tradeLogin.mAccountDropDown.getMEditText());
    this.tradeLogin.mAccountDropDown.getMEditText().requestFocus();
    this.tradeLogin.mKeyboardHelper.setTouchX(event.getX());
  }
}
