package com.android.dazhihui.network;

import android.content.Context;

/**
 * The type Sub socket connector.
 */
final class SubSocketConnector extends HostPinger {

  private NetworkManager networkBase;

  /**
   * Instantiates a new Sub socket connector.
   *
   * @param network the network
   */
  SubSocketConnector(NetworkManager network, Context context) {
    super(context);
    networkBase = network;
  }

  @Override
  public final void onFinished() {
    if (networkBase.subConnection != null) {
      networkBase.subConnection.close();
      networkBase.subConnection = null;
    }
  }
}
