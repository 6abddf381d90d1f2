package com.android.dazhihui.network;

import com.android.dazhihui.ui.screen.stock.ScrectScreen;

/**
 * Keeps the first main address that answers and cancels the other pingers.
 */
final class MainAddressSelector implements HostPinger.PingListener {

  private NetworkManager networkBase;

  /**
   * Instantiates a new Main address selector.
   *
   * @param network the network
   */
  MainAddressSelector(NetworkManager network) {
    networkBase = network;
  }

  @Override
  public final boolean onPingResult(String address, int port) {
    if (!NetworkManager.mainAddressLocked) {
      NetworkManager.mainAddressLocked = true;
      ScrectScreen.currentAddress = address +":"+ port;
      for (HostPinger socket : networkBase.mainSockets) {
        if(!socket.item.host.equals(address) || socket.item.port != port) {
          socket.cancel();
        }
      }
      return true;
    }

    return false;
  }
}
