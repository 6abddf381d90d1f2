/*
 * Picks the first sub address whose ping answers. The first onPingResult call after connectSub
 * clears NetworkManager.subAddressLocked sets that lock, records "address:port" in
 * ScrectScreen.szAddress, cancels every other sub pinger and returns true; every later call
 * returns false.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.ui.screen.stock.ScrectScreen;

/**
 * The type Sub address selector.
 */
final class SubAddressSelector implements HostPinger.PingListener {

  private NetworkManager networkBase;

  /**
   * Instantiates a new Sub address selector.
   *
   * @param network the network
   */
  SubAddressSelector(NetworkManager network) {
    networkBase = network;
  }

  @Override
  public final boolean onPingResult(String address, int port) {
    if (!NetworkManager.subAddressLocked) {
      NetworkManager.subAddressLocked = true;
      ScrectScreen.szAddress = address +":"+ port;
      for (HostPinger socket : networkBase.subSockets) {
        if(!socket.item.host.equals(address) || socket.item.port != port) {
          socket.cancel();
        }
      }
      return true;
    }

    return false;
  }
}
