package com.android.dazhihui.ui.delegate.model.task;

import com.android.dazhihui.network.packet.ResponseListener;

/**
 * Receives the outcome of an asynchronous step: its result, or the network failure of the request
 * it sent.
 */
public interface ResultListener<T> extends ResponseListener
{
  void onResult(T result);
}
