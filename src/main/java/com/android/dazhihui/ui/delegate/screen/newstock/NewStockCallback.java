/*
 * Contract for an object that sends a notice request and then handles the response that comes back
 * for it.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;

public interface NewStockCallback {
  public void requestNotice();

  public void onResponse(Request request, Response response);
}
