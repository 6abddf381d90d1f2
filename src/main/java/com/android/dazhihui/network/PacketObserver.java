package com.android.dazhihui.network;

import com.android.dazhihui.network.packet.Request;

/**
 * Told of each request just before a reply is handed to it.
 */
public interface PacketObserver {
  void onPacket(Request request);
}
