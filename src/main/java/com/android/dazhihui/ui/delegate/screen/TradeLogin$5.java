/*
 * Handles a touch on the password field by aiming TradeLogin's keyboard helper at mPasswordInput,
 * focusing that field and passing the touch x position to the helper.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.MotionEvent;
import android.view.View;

final class TradeLogin$5
  implements View.OnTouchListener
{
  final TradeLogin tradeLogin;
  
  TradeLogin$5(TradeLogin outer)
  {
    this.tradeLogin = outer;
  }
  
  @Override
  public final boolean onTouch(View touchedView, MotionEvent motionEvent)
  {
    this.tradeLogin.mKeyboardHelper.show();
    this.tradeLogin.mKeyboardHelper.setEditText(this.tradeLogin.mPasswordInput);
    this.tradeLogin.mPasswordInput.requestFocus();
    this.tradeLogin.mKeyboardHelper.setTouchX(motionEvent.getX());
    // Returning true consumes the event, so the field's own touch handling does not run.
    return true;
  }
}
