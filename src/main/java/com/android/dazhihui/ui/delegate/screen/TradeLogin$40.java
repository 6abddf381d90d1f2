package com.android.dazhihui.ui.delegate.screen;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.dazhihui.ui.delegate.event.DialogUtils;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;
import com.android.dazhihui.ui.screen.stock.action.ActionManager;
import com.android.dazhihui.R;

/**
 * Shared click handler for the find-account and find-password buttons. It picks an action key,
 * then runs a task chain that ends in TradeLogin$40$1.
 */
final class TradeLogin$40
  implements View.OnClickListener
{
  final TradeLogin tradeLogin;
  
  TradeLogin$40(TradeLogin paramTradeLogin)
  {
    this.tradeLogin = paramTradeLogin;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // Any other view id leaves the key as "0".
    int actionId = 0;
    if (paramView.getId() == R.id.btnFindAccount) {
      actionId = 22003;
    } else if (paramView.getId() == R.id.btnFindPsw) {
      actionId = 22004;
    }
    ActionManager localActionManager = ActionManager.Holder.getInstance();
    String actionKey = String.valueOf(actionId);
    FragmentActivity localFragmentActivity = this.tradeLogin.getActivity();
    TaskChain chain;
    // If items are already loaded, the key is looked up directly. Otherwise they are fetched
    // behind a loading dialog and the lookup runs after that.
    if ((localActionManager.items != null) && (!localActionManager.items.isEmpty()))
    {
      chain = TaskChain.create(new ActionManager.ItemLookupTask(localActionManager, actionKey));
    }
    else
    {
      // Items are not loaded yet: show a loading dialog while they are fetched first
      Dialog loadingDialog = DialogUtils.showLoadingDialog(localFragmentActivity);
      chain = TaskChain.create(new ActionManager.ItemsLoadTask(localActionManager, loadingDialog)).then(new ActionManager.ItemLookupStep(localActionManager, actionKey));
    }
    // Added last, so it runs after the lookup in either branch.
    chain.subscribe(new TradeLogin$40$1(this, paramView));
  }
}
