package com.android.dazhihui.network;

import android.content.Context;

/**
 * The class to connect delegate server.
 */
final class DispatchSocketConnector extends HostPinger {

  private NetworkManager networkBase;

  /**
   * Instantiates a new Delegate socket connector.
   *
   * @param network the network
   */
  DispatchSocketConnector(NetworkManager network, Context context) {
    super(context);
    networkBase = network;
  }

  /**
   * Marks the dispatch connect as pending again on timeout.
   */
  @Override
  public final void onFinished() {
    networkBase.dispatchPending = true;
  }
}
