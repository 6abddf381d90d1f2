/*
 * Stand-in for the quote push client library (com.push.tcp.client): receives pushed messages.
 * Called members only.
 */
package com.push.tcp.client;

public interface MessageCallback {
    void messageArrived(String code, byte[] data);

    void connectionLost(String cause);
}
