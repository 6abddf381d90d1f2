package com.android.dazhihui.network;

import com.android.dazhihui.network.packet.Request;

/**
 * Told of each request just before NetworkManager writes it to a socket.
 */
public interface PacketMonitor {
  void onPacket(Request request);
}
