/*
 * Handles a click by opening the region list screen and passing it the entrust mode picked with
 * the mode radio buttons. In SM mode it opens RegionTableSM instead and also passes TradeLogin's
 * mRegionInfo under "Regions".
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.screen.newTrade.RegionTableSM;
import com.android.dazhihui.util.AppUtil;

final class TradeLogin$9
  implements View.OnClickListener
{
  final TradeLogin tradeLogin;
  
  TradeLogin$9(TradeLogin outer)
  {
    this.tradeLogin = outer;
  }
  
  @Override
  public final void onClick(View clickedView)
  {
    int i = 0;
    Intent intent = new Intent();
    Bundle extras = new Bundle();
    // Mode mapping: trade checked, or nothing checked, gives 0; otherwise margin gives 1 and stock
    // options gives 2. The trade radio wins if several are checked.
    if (!this.tradeLogin.mModeTradeRadio.isChecked()) {
      if (this.tradeLogin.mModeMarginRadio.isChecked()) {
        i = 1;
      } else if (this.tradeLogin.mModeStockOptionsRadio.isChecked()) {
        i = 2;
      }
    }
    extras.putInt("entrust_mode", i);
    if (AppUtil.isSmMode())
    {
      extras.putParcelable("Regions", this.tradeLogin.mRegionInfo);
      intent.setClass(this.tradeLogin.getActivity(), RegionTableSM.class);
    }
    else
    {
      intent.setClass(this.tradeLogin.getActivity(), RegionTable.class);
    }
    intent.putExtras(extras);
    this.tradeLogin.startActivity(intent);
  }
}
