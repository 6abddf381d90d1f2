package com.android.dazhihui.ui.delegate.model.result;

import com.android.dazhihui.ui.delegate.model.task.ResultListener;

/** Holds the listener that the result of one request goes to. */
public class ResultHolder<T>
{
  public ResultListener<T> listener;
}
