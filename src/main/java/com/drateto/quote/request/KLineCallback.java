/*
 * Finishes a K-line request. The response is parsed into a KLineResult and a live bar is built
 * from the current QuoteData snapshot. That bar is then either merged into the list by
 * KLineRequest.mergeKLine or, in mode 1 for the day, week, month and year periods, handed to a
 * follow-up "/service/xrStock" request whose KLineResultCallback reports the result. For exchanges
 * containing "hk" with sector code "1400", every item's volume is set to "0" before delivery.
 */
package com.drateto.quote.request;

import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.HeaderKeys;
import com.drateto.sdk.KLineItem;
import com.drateto.sdk.QuoteData;
import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.sdk.response.Callback;
import com.drateto.sdk.response.KLineResult;
import com.drateto.sdk.parser.KLineParser;

import java.util.concurrent.CopyOnWriteArrayList;

public final class KLineCallback implements ResponseCallback {

  final KLineRequest request;
  final String period;
  final QuoteData quote;
  final int mode;
  final Callback callback;
  final String exchange;
  final String sectorCode;

  public KLineCallback(
      KLineRequest request,
      String period,
      QuoteData quoteData,
      int mode,
      Callback callback,
      String exchangeType,
      String sectorCode) {
    this.request = request;
    this.period = period;
    this.quote = quoteData;
    this.mode = mode;
    this.callback = callback;
    this.exchange = exchangeType;
    this.sectorCode = sectorCode;
  }

  @Override
  public final void onSuccess(HttpResponse2 response) {
    // The parser may leave items null; an empty copy-on-write list is put in so the size checks
    // and appends below work.
    KLineResult result = new KLineParser().parse(response.body, quote.market, quote.subtype);
    if (result.items == null) {
      result.items = new CopyOnWriteArrayList<>();
    }
    KLineItem k = new KLineItem();
    try {
      // The first eight characters of dateTime are the yyyyMMdd part that mergeKLine later
      // compares as a number; a null or shorter dateTime throws and lands in the catch.
      k.date = quote.dateTime.substring(0, 8);
      k.open = quote.open;
      k.high = quote.high;
      k.low = quote.low;
      k.close = quote.lastPrice;
      // A missing volume, "--" or "-" becomes "0", so NumberParser later sums a number.
      k.volume =
          (quote.volume != null
                  && !quote.volume.equals("")
                  && (!quote.volume.equals("--") && !quote.volume.equals("-")))
              ? quote.volume
              : "0";
      k.amount = quote.amount != null && !quote.amount.equals("") ? quote.amount : "0";
      // If any price is "一", the live bar is swapped for the last parsed bar when one exists;
      // mergeKLine then sees the same date and leaves the list unchanged.
      if (k.open.equals("一") || k.low.equals("一") || k.high.equals("一") || k.close.equals("一")) {
        if (result.items != null && result.items.size() > 0) {
          k = result.items.get(result.items.size() - 1);
        }
      }
    } catch (Exception e) {
      // Any failure while building the bar falls back to the last parsed bar, or to null when
      // there are no items; a null bar is never merged.
      if (result.items.size() > 0) {
        k = result.items.get(result.items.size() - 1);
      } else {
        k = null;
      }
    }
    // Mode 1 with these periods sends the bar on to "/service/xrStock", and KLineResultCallback
    // reports the result. With k null, the result is reported directly.
    if (this.mode == 1
        && (this.period.equals("dayk ")
            || this.period.equals("weekk")
            || this.period.equals("monthk")
            || this.period.equals("yeark"))) {
      if (k != null) {
        final String code = quote.code;
        final String type = quote.subtype;
        BaseRequest httpRequest = new BaseRequest();
        KLineResultCallback callback1 =
            new KLineResultCallback(
                request, mode, k, quote, code, type, result, period, callback);
        // HttpRequestCallback wraps KLineResultCallback, which receives the bar, quote and parsed
        // result for the follow-up request; the quote code goes in the CODE header.
        HttpRequestCallback callback2 = new HttpRequestCallback(httpRequest, callback1);
        httpRequest.request(
            "pb",
            "/service/xrStock",
            new String[][] {
              new String[] {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
              new String[] {HeaderKeys.CODE, code},
            },
            callback2);
      } else {
        callback.onSuccess(result);
      }
    } else {
      // mergeKLine changes the list in place and returns it; for a null bar it returns the list as
      // given.
      result.items = KLineRequest.mergeKLine(result.items, this.period, this.quote, k);
      if (this.exchange != null && this.exchange.contains("hk")) {
        if (this.sectorCode != null
            && !this.sectorCode.equals("")
            && this.sectorCode.equals("1400")
            && result != null
            && result.items != null
            && result.items.size() > 0) {
          // Every item's volume is overwritten, not just the merged live bar.
          for (int i = 0; i < result.items.size(); i++) {
            result.items.get(i).volume = "0";
          }
        }
      }
      callback.onSuccess(result);
    }
  }

  @Override
  public final void onError(int code, String message) {
    callback.onError(code, message);
  }
}
