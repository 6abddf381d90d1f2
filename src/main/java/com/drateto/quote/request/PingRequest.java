/*
 * Measures round-trip latency to a market's ping endpoint. The start time is taken before the
 * request, and on success the elapsed milliseconds go into a PingResult; errors pass the code and
 * message to the callback.
 */
package com.drateto.quote.request;

import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.sdk.response.Callback;
import com.drateto.quote.model.PingResult;

public class PingRequest extends BaseRequest {
  private final String tag = PingRequest.class.getSimpleName();

  public final void ping(String symbolType, final Callback callback) {
    // Captured once per call, so each ping measures its own request.
    final long startTime = System.currentTimeMillis();
    request(
        symbolType,
        "/v1/service/ping",
        null,
        new ResponseCallback() {
          @Override
          public final void onSuccess(HttpResponse2 response) {
            PingResult result = new PingResult();
            // An exception thrown by the caller's onSuccess is swallowed here.
            try {
              result.latency = System.currentTimeMillis() - startTime;
              callback.onSuccess(result);
            } catch (Exception e) {

            }
          }

          @Override
          public final void onError(int code, String message) {
            StringBuilder log = new StringBuilder("PingRequest: exception: [code, message]=");
            log.append(message);
            log.append("  code");
            log.append(code);
            callback.onError(code, message);
          }
        });
  }
}
