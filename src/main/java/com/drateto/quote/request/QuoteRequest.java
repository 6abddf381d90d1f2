/*
 * Sends batch quote requests, one per market group built by QuoteRequestTask, and merges their
 * responses. sendRequest picks the headers, host and path for a group. Each success runs through
 * the synchronized handleResponse, which parses the body and appends its lists to pendingResult.
 * QuoteRequestTask sets counter to the group count, each response calls counter.check(), and when
 * that returns true the merged packet or the error is delivered and pendingResult is cleared.
 */
package com.drateto.quote.request;

import android.text.TextUtils;

import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.HeaderKeys;
import com.drateto.quote.fields.CffFields;
import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.quote.market.SymbolTable;
import com.drateto.sdk.response.Callback;
import com.drateto.quote.model.QuotePacket;
import com.drateto.quote.service.CffService;
import com.drateto.sdk.parser.QuoteService;
import com.drateto.store.IdUtils;
import com.drateto.sdk.util.AuthChecker;

public class QuoteRequest extends BaseRequest {

  private final String tag = QuoteRequest.class.getSimpleName();
  protected String apiVersion = "v3";
  /**
   * Shared with QuoteRequestTask, which locks on it, sets its count and reads its inner counter to
   * refuse a new batch while one is still in flight.
   */
  final AuthChecker counter = new AuthChecker();
  /**
   * Packet collected across the responses of one batch; read and written only under this object's
   * monitor.
   */
  private QuotePacket pendingResult;

  /** Hook that receives the raw body of every response. */
  public void reset(String data) {
  }

  void sendRequest(
      String codes, String type, final int[] ids, int[] extraIds, final Callback callback) {
    // Empty codes or type report -4 directly, without going through counter.
    if (TextUtils.isEmpty(codes) || TextUtils.isEmpty(type)) {
      callback.onError(-4, "参数有误");
      return;
    }
    final ResponseCallback responseCallback = new ResponseCallback() {
      @Override
      public final void onSuccess(HttpResponse2 response) {
        // The group's type comes back in response.market and chooses between the cff and regular
        // parsers.
        String type = response.market;
        handleResponse(type, response, IdUtils.normalize(ids), extraIds, callback);
      }

      @Override
      public final void onError(int code, String message) {
        StringBuilder b = new StringBuilder();
        b.append("QuoteRequest:handExpection: [3333]= ");
        b.append(code).append(" ").append(message);
        // An error reaches the caller only when check() returns true, and it then drops any partly
        // merged packet.
        if (counter.check()) {
          synchronized (QuoteRequest.this) {
            pendingResult = null;
          }
          callback.onError(code, message);
        }
      }
    };
    // cff groups, whose codes QuoteRequestTask joins with "_", request "/list/self" with every
    // CffFields field.
    if (type.contains("cff")) {
      CffParams cffParams = new CffParams();
      StringBuilder builder = new StringBuilder();
      for (String field : CffFields.FIELDS) {
        builder.append(field).append(",");
      }
      String string = builder.toString();
      String fields = string.substring(0, string.length() - 1);

      cffParams.path = "/list/self";
      cffParams.symbol = codes;
      cffParams.fields = fields;
      request(
          SymbolTable.getInstance().hostOf("cff"), cffParams.buildUrl(),
          CffParams.buildHeaders(), responseCallback, "v1");
      return;
    }
    String marketType = null;
    final int[] normalized = IdUtils.normalize(ids);

    // For hk, the TYPE header is the upper-cased type. An empty host for the type is passed to
    // responseCallback as an error of this group.
    if (type.contains("hk")) {
      marketType = type.toUpperCase();
      if (TextUtils.isEmpty(SymbolTable.getInstance().hostOf(type))) {
        responseCallback.onError(-4, "参数有误");
        return;
      }
    } else {
      // INDEX and OPTION groups are sent to the "sh" host, with the TYPE header taken from the
      // SymbolTable type of the first code.
      if (type.endsWith("INDEX") || type.endsWith("OPTION")) {
        type = "sh";
        if (codes.contains(",")) {
          String[] split = codes.split(",");
          marketType = SymbolTable.getInstance().typeOf(split[0]);
        } else {
          marketType = SymbolTable.getInstance().typeOf(codes);
        }
      } else {
        if (codes.contains(",")) {
          String[] split = codes.split(",");
          marketType = SymbolTable.getInstance().typeOf(split[0]);
        } else {
          marketType = SymbolTable.getInstance().typeOf(codes);
        }
      }
    }

    String param = IdUtils.join(normalized, extraIds);
    String[][] message;

    // Without a market type, the TYPE header is left out.
    if (TextUtils.isEmpty(marketType)) {
      if (param != null) {
        message =
            new String[][] {
              new String[] {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
              new String[] {HeaderKeys.CODE, codes},
              new String[] {HeaderKeys.FIELDS, param},
            };
      } else {
        message =
            new String[][] {
              new String[] {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
              new String[] {HeaderKeys.CODE, codes},
            };
      }
    } else {
      if (param != null) {
        message =
            new String[][] {
              new String[] {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
              new String[] {HeaderKeys.CODE, codes},
              new String[] {HeaderKeys.FIELDS, param},
              new String[] {HeaderKeys.TYPE, marketType},
            };
      } else {
        message =
            new String[][] {
              new String[] {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
              new String[] {HeaderKeys.CODE, codes},
              new String[] {HeaderKeys.TYPE, marketType},
            };
      }
    }
    request(
        SymbolTable.getInstance().hostOf(type), "/quote", message, responseCallback, apiVersion);
  }

  private synchronized void handleResponse(
      String type, HttpResponse2 response, int[] ids, int[] extraIds, Callback callback) {
    // The subclass hook sees each raw body before parsing, under the same lock.
    reset(response.body);
    QuotePacket result =
        !TextUtils.isEmpty(type) && type.contains("cff")
            ? new CffService().parseCff(response.body, CffFields.FIELDS)
            : QuoteService.parseQuotes(ids, extraIds, response.body, apiVersion);

    // Collects the results of all pending requests into one packet
    if (pendingResult == null) {
      // The first response becomes the packet. Later ones append their non-empty lists, adopting a
      // list when the packet has none, so the packet holds the lists of the first result.
      pendingResult = result;
    } else {
      if (result != null) {
        if (result.orders != null && !result.orders.isEmpty()) {
          if (pendingResult.orders == null) {
            pendingResult.orders = result.orders;
          } else {
            pendingResult.orders.addAll(result.orders);
          }
        }
        if (result.extras != null && !result.extras.isEmpty()) {
          if (pendingResult.extras == null) {
            pendingResult.extras = result.extras;
          } else {
            pendingResult.extras.addAll(result.extras);
          }
        }
        if (result.depth != null && !result.depth.isEmpty()) {
          if (pendingResult.depth == null) {
            pendingResult.depth = result.depth;
          } else {
            pendingResult.depth.addAll(result.depth);
          }
        }
        if (result.trades != null && !result.trades.isEmpty()) {
          if (pendingResult.trades == null) {
            pendingResult.trades = result.trades;
          } else {
            pendingResult.trades.addAll(result.trades);
          }
        }
        if (result.ticks != null && !result.ticks.isEmpty()) {
          if (pendingResult.ticks == null) {
            pendingResult.ticks = result.ticks;
          } else {
            pendingResult.ticks.addAll(result.ticks);
          }
        }
        if (result.quotes != null && !result.quotes.isEmpty()) {
          if (pendingResult.quotes == null) {
            pendingResult.quotes = result.quotes;
          } else {
            pendingResult.quotes.addAll(result.quotes);
          }
        }
        if (result.indices != null && !result.indices.isEmpty()) {
          if (pendingResult.indices == null) {
            pendingResult.indices = result.indices;
          } else {
            pendingResult.indices.addAll(result.indices);
          }
        }
      }
    }
    StringBuilder b = new StringBuilder();
    b.append("QuoteRequest:success: [sssss]= ");
    b.append(this.counter.counter.get());

    // When check() returns true, the merged packet goes out once and is cleared; an exception from
    // the caller's onSuccess is swallowed so the clear still runs.
    if (this.counter.check()) {
      try {
        callback.onSuccess(pendingResult);
      } catch (Exception e) {

      }
      pendingResult = null;
    }
  }
}
