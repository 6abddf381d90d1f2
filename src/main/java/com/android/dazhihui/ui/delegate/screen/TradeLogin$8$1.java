/*
 * Runs when the keyboard closes on the account field: keyboard input and focus move on to
 * mPasswordInput, so entry continues with the password.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.KeyboardHelper;

final class TradeLogin$8$1
  implements KeyboardHelper.KeyboardListener
{
  final TradeLogin$8 focusListener;
  
  TradeLogin$8$1(TradeLogin$8 outer)
  {
    this.focusListener = outer;
  }
  
  @Override
  public final void onClose()
  {
    this.focusListener.tradeLogin.mKeyboardHelper.setEditText(this.focusListener.tradeLogin.mPasswordInput);
    this.focusListener.tradeLogin.mPasswordInput.requestFocus();
  }
}
