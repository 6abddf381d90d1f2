/*
 * Runs when the keyboard closes after the password field gained focus (installed by TradeLogin$6).
 * It either posts message 0 to TradeLogin's mHandler or moves keyboard input on to the verify-code
 * field.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.event.AccountInfo;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.util.AppUtil;

import java.util.ArrayList;

final class TradeLogin$6$1
  implements KeyboardHelper.KeyboardListener
{
  final TradeLogin$6 focusListener;
  
  TradeLogin$6$1(TradeLogin$6 outer)
  {
    this.focusListener = outer;
  }
  
  @Override
  public final void onClose()
  {
    // This branch applies only for broker id 8678; every other broker goes straight to the
    // verify-code step below.
    if (AppUtil.getBrokerId() == 8678)
    {
      // A known account with the same entrust mode logs in directly
      ArrayList<AccountInfo> accounts = TradeManager.getInstance().accounts;
      if (accounts != null) {
        for (int index = 0; index < accounts.size(); index++) {
          // A match needs the account drop-down's current text to equal the stored accountNumber
          // and the stored entrustMode to equal mBusinessIndex; the first match hides the keyboard
          // and ends the method.
          if ((accounts.get(index).accountNumber.equals(this.focusListener.tradeLogin.mAccountDropDown.getMEditText().getText().toString()))
              && (accounts.get(index).entrustMode == this.focusListener.tradeLogin.mBusinessIndex))
          {
            this.focusListener.tradeLogin.mKeyboardHelper.hide();
            this.focusListener.tradeLogin.mHandler.sendEmptyMessage(0);
            return;
          }
        }
      }
    }
    // Reached with no match, with a null account list, or for any other broker: the keyboard now
    // targets mVerifyCodeInput, which also takes focus.
    this.focusListener.tradeLogin.mKeyboardHelper.setEditText(this.focusListener.tradeLogin.mVerifyCodeInput);
    this.focusListener.tradeLogin.mVerifyCodeInput.requestFocus();
  }
}
