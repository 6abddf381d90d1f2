package com.android.dazhihui.network.error;

/**
 * The network is not available for a request.
 */
public class NetworkException extends Exception {
  public NetworkException(String message) {
    super(message);
  }
}
