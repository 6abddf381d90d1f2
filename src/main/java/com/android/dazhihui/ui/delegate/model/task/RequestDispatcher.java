package com.android.dazhihui.ui.delegate.model.task;

import com.android.dazhihui.ui.delegate.model.result.ResultHolder;

/** Ends the delivery of a finished request: its holder or chain reports nothing more. */
public final class RequestDispatcher
{
  private RequestDispatcher()
  {
  }

  public static void release(Object owner)
  {
    if (owner instanceof TaskChain)
      ((TaskChain)owner).release();
    else if (owner instanceof ResultHolder)
      ((ResultHolder<?>)owner).listener = null;
  }
}
