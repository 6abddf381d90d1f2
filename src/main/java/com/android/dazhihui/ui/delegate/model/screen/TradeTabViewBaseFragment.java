/*
 * Defers onVisible until the fragment's view exists and its user-visible hint is true, whichever
 * happens later.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

public abstract class TradeTabViewBaseFragment extends DelegateBaseFragment
{
  private boolean isViewCreated;
  private boolean isVisible;

  public final void afterCreateView()
  {
    // The flag is set before the check, so a visible hint that arrived earlier fires now.
    this.isViewCreated = true;
    onUserVisible();
  }

  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (getUserVisibleHint()) {
      this.isVisible = true;
      onUserVisible();
    } else {
      this.isVisible = false;
      onUserInvisible();
    }
  }

  private void onUserVisible()
  {
    // Both flags must hold, and each path re-checks them.
    if ((this.isViewCreated) && (this.isVisible))
      onVisible();
  }

  public void onVisible()
  {
  }

  private void onUserInvisible()
  {
  }

  protected void onInvisible()
  {
  }
}
