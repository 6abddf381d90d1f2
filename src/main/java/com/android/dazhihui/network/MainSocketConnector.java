/*
 * A pinger for one candidate main host; its onFinished hook closes NetworkManager's shared main
 * channel and sets mainConnection to null, leaving startMainConnection to build a new one.
 */
package com.android.dazhihui.network;

import android.content.Context;

/**
 * The class to connect main server.
 */
final class MainSocketConnector extends HostPinger {
  private NetworkManager networkBase;

  MainSocketConnector(NetworkManager network, Context context) {
    super(context);
    networkBase = network;
  }

  @Override
  public final void onFinished() {
    if (networkBase.mainConnection != null) {
      networkBase.mainConnection.close();
      networkBase.mainConnection = null;
    }
  }
}
