/*
 * Receives each request's outcome: a response, a timeout or a network exception.
 */
package com.android.dazhihui.network.packet;

public interface ResponseListener {

	void handleResponse(Request request, Response response);

	void handleTimeout(Request request);

	void netException(Request request, Exception exception);
}
