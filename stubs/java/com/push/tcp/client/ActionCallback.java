/*
 * Stand-in for the quote push client library (com.push.tcp.client): outcome of a connection action.
 */
package com.push.tcp.client;

public interface ActionCallback {
    void onSuccess(String input);

    void onFailure(Throwable cause, String input);
}
