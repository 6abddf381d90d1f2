/*
 * Focus listener for the password field. On gaining focus it aims the keyboard helper at
 * mPasswordInput, shows it and installs TradeLogin$6$1 as the close listener; on losing focus it
 * hides the keyboard.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

final class TradeLogin$6
  implements View.OnFocusChangeListener
{
  final TradeLogin tradeLogin;
  
  TradeLogin$6(TradeLogin outer)
  {
    this.tradeLogin = outer;
  }
  
  @Override
  public final void onFocusChange(View changedView, boolean hasFocus)
  {
    if (hasFocus)
    {
      this.tradeLogin.mKeyboardHelper.setEditText(this.tradeLogin.mPasswordInput);
      this.tradeLogin.mKeyboardHelper.show();
      this.tradeLogin.mKeyboardHelper.listener = new TradeLogin$6$1(this);
      return;
    }
    this.tradeLogin.mKeyboardHelper.hide();
  }
}
