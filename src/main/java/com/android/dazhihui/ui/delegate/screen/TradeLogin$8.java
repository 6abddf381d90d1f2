/*
 * Focus listener for the account drop-down that mirrors TradeLogin$6. Gaining focus aims the
 * keyboard at the drop-down's edit text, shows it and installs TradeLogin$8$1, so closing the
 * keyboard moves to the password; losing focus hides it.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.DropDownEditTextView2;

final class TradeLogin$8
  implements DropDownEditTextView2.FocusListener
{
  final TradeLogin tradeLogin;
  
  TradeLogin$8(TradeLogin outer)
  {
    this.tradeLogin = outer;
  }
  
  @Override
  public final void onFocusChange(boolean hasFocus)
  {
    if (hasFocus)
    {
      this.tradeLogin.mKeyboardHelper.setEditText(this.tradeLogin.mAccountDropDown.getMEditText());
      this.tradeLogin.mKeyboardHelper.show();
      this.tradeLogin.mKeyboardHelper.listener = new TradeLogin$8$1(this);
      return;
    }
    this.tradeLogin.mKeyboardHelper.hide();
  }
}
