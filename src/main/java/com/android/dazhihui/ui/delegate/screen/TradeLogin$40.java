/*
 * Handles clicks on the btnFindAccount and btnFindPsw buttons. It turns the clicked view's id into
 * an action key, then builds a TaskChain that looks that key up in the ActionManager singleton's
 * items. When no items are cached yet, the chain loads them first behind a loading dialog. The
 * outcome goes to TradeLogin$40$1 together with the clicked view.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.dazhihui.ui.delegate.event.DialogUtils;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;
import com.android.dazhihui.ui.screen.stock.action.ActionManager;
import com.android.dazhihui.R;

final class TradeLogin$40
  implements View.OnClickListener
{
  final TradeLogin tradeLogin;
  
  TradeLogin$40(TradeLogin outer)
  {
    this.tradeLogin = outer;
  }
  
  @Override
  public final void onClick(View clickedView)
  {
    // Any other view id leaves the id at 0, so the lookup runs with the key "0".
    int actionId = 0;
    if (clickedView.getId() == R.id.btnFindAccount) {
      actionId = 22003;
    } else if (clickedView.getId() == R.id.btnFindPsw) {
      actionId = 22004;
    }
    ActionManager actionManager = ActionManager.Holder.getInstance();
    String actionKey = String.valueOf(actionId);
    FragmentActivity activity = this.tradeLogin.getActivity();
    TaskChain chain;
    if ((actionManager.items != null) && (!actionManager.items.isEmpty()))
    {
      chain = TaskChain.create(new ActionManager.ItemLookupTask(actionManager, actionKey));
    }
    else
    {
      // Items are not loaded yet: show a loading dialog while they are fetched first
      Dialog loadingDialog = DialogUtils.showLoadingDialog(activity);
      chain = TaskChain.create(new ActionManager.ItemsLoadTask(actionManager, loadingDialog)).then(new ActionManager.ItemLookupStep(actionManager, actionKey));
    }
    chain.subscribe(new TradeLogin$40$1(this, clickedView));
  }
}
