/*
 * Handles a click by opening SelectHostScreen from the TradeLogin fragment and then dismissing
 * that fragment's mServerErrorPopup.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.view.View;

import com.android.dazhihui.ui.screen.stock.SelectHostScreen;

final class TradeLogin$42
  implements View.OnClickListener
{
  final TradeLogin login;
  
  TradeLogin$42(TradeLogin outer)
  {
    this.login = outer;
  }
  
  @Override
  public final void onClick(View clickedView)
  {
    Intent intent = new Intent(this.login.getActivity(), SelectHostScreen.class);
    this.login.startActivity(intent);
    // The popup is closed right after the new screen is launched, so it is gone when the user
    // comes back.
    this.login.mServerErrorPopup.dismiss();
  }
}
