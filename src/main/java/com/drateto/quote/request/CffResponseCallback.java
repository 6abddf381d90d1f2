/*
 * Adapts the HTTP response of a ".cff" snapshot request to the SDK Callback. On success the body
 * goes through CffService.parseCff, with the comma-separated field list split into an array, and
 * errors pass straight through. Both paths do nothing when callback is null.
 */
package com.drateto.quote.request;

import android.text.TextUtils;

import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.sdk.response.Callback;
import com.drateto.quote.service.CffService;

final class CffResponseCallback implements ResponseCallback {

  final QuoteDetailRequest owner;
  final Callback callback;
  /**
   * Comma-separated field names; when null or empty, parseCff receives a null array instead of a
   * split list.
   */
  final String fields;

  CffResponseCallback(QuoteDetailRequest quoteDetailRequest, Callback callback1, String fields) {
    this.owner = quoteDetailRequest;
    this.callback = callback1;
    this.fields = fields;
  }

  @Override
  public final void onSuccess(HttpResponse2 response) {
    if (callback != null) {
      String[] split = null;
      CffService service = new CffService();
      if (!TextUtils.isEmpty(fields)) {
        split = fields.split(",");
      }
      callback.onSuccess(service.parseCff(response.body, split));
    }
  }

  @Override
  public final void onError(int code, String message) {
    if (callback != null) {
      callback.onError(code, message);
    }
  }
}
