/*
 * Fetches a detailed quote for one code, choosing host, path and parser from the text after its
 * first dot. Codes ending ".cff" go to a "/snap" request handled by CffResponseCallback. hk codes
 * need a SymbolTable type and use "/quotentrd5" unless that type is "hk10"; bj and gb codes use
 * "/quotentrd5", and other codes follow DeviceInfo.getApiVersion(). The shared response callback
 * parses the body and, when the first quote has a linked code, requests that code too and reports
 * both together.
 */
package com.drateto.quote.request;

import android.text.TextUtils;

import com.drateto.sdk.DeviceInfo;
import com.drateto.sdk.HeaderKeys;
import com.drateto.sdk.QuoteData;
import com.drateto.quote.fields.CffFields;
import com.drateto.http.HttpResponse2;
import com.drateto.http.ResponseCallback;
import com.drateto.quote.market.SymbolTable;
import com.drateto.sdk.response.Callback;
import com.drateto.quote.model.QuotePacket;
import com.drateto.sdk.response.Response;
import com.drateto.sdk.parser.QuoteService;
import com.drateto.store.IdUtils;
import com.drateto.sdk.util.NumberParser;

public class QuoteDetailRequest extends BaseRequest {

  private final String tag = QuoteDetailRequest.class.getSimpleName();
  private String apiVersion = "v3";

  public final void requestDetail(
      final String code,
      String market,
      int[] fieldIds,
      int[] extraFieldIds,
      final Callback callback) {

    // Runs only for a non-empty code. It repeats at most once, after a bj code has its market and
    // ids cleared; every other path returns.
    while ((!TextUtils.isEmpty(code) && code.contains("."))
        || (!TextUtils.isEmpty(code))) {
      // With no dot, indexOf gives -1 and the suffix is the whole code; for "600000.sh" it is
      // "sh".
      final String suffix = code.substring(code.indexOf(".") + 1);
      // A suffix containing "cff" on a code not ending ".cff" reports -4 without sending anything.
      if (suffix.contains("cff")) {
        String fields = "";
        if (!TextUtils.isEmpty(code) && code.endsWith(".cff")) {
          // fields is always empty here, so every CffFields.FIELDS entry is joined and the
          // trailing comma cut, e.g. {"a","b"} gives "a,b".
          if (TextUtils.isEmpty(fields)) {
            StringBuilder builder = new StringBuilder();
            for (String field : CffFields.FIELDS) {
              builder.append(field).append(",");
            }
            String string = builder.toString();
            fields = string.substring(0, string.length() - 1);
          }
          CffResponseCallback callback1 = new CffResponseCallback(this, callback, fields);
          CffParams params = new CffParams();
          params.path = "/snap";
          params.symbol = code;
          params.fields = fields;
          request(
              SymbolTable.getInstance().hostOf("cff"), params.buildUrl(), CffParams.buildHeaders(),
              callback1, "v1");
        } else {
          if (callback != null) {
            callback.onError(-4, "参数有误");
          }
        }
        return;
      } else if ((!TextUtils.isEmpty(market) || fieldIds != null || extraFieldIds != null)
          && suffix.contains("bj")) {
        // bj codes are requested again without market and field ids
        market = null;
        fieldIds = null;
        extraFieldIds = null;
        continue;
      }

      // Final copies let the anonymous callback use the arguments: normalized ids drive parsing,
      // while the raw fieldIds and market go to a linked-code request.
      final int[] normalized = IdUtils.normalize(fieldIds);
      final int[] extraIds = extraFieldIds;
      final String marketCopy = market;
      final int[] idsCopy = fieldIds;
      ResponseCallback responseCallback =
          new ResponseCallback() {
            @Override
            public final void onSuccess(HttpResponse2 response) {
              QuotePacket result = null;
              // hk responses look up the type again and report -6 if SymbolTable no longer has
              // one.
              if (suffix.equalsIgnoreCase("hk")) {
                String type1 = SymbolTable.getInstance().typeOf(code);
                if (type1 == null) {
                  if (callback != null) {
                    callback.onError(-6, "抱歉,您无该股票类型权限");
                  }
                  return;
                } else {
                  if ("hk10".equalsIgnoreCase(type1)) {
                    result =
                        QuoteService.parseHk10Quotes(
                            normalized, extraIds, response.body, apiVersion);

                    StringBuilder log = new StringBuilder();
                    log.append("QuoteDetailRequest:callback: [httpDatahkkkk]= ");
                    log.append(response.body).append(" ").append(result);

                    callback.onSuccess(result);
                  } else {
                    result =
                        QuoteService.parseQuotes(
                            normalized, extraIds, response.body, apiVersion);
                    callback.onSuccess(result);
                  }
                }
              } else {
                // Api version "2" on non-bj codes uses the hk10 parser. A parse exception reports
                // -4.
                if ("2".equals(DeviceInfo.getApiVersion()) && !suffix.equals("bj")) {
                  try {
                    result =
                        QuoteService.parseHk10Quotes(
                            normalized, extraIds, response.body, apiVersion);
                  } catch (Exception e) {
                    callback.onError(-4, "参数有误");
                    return;
                  }
                } else {
                  result = QuoteService.parseQuotes(normalized, extraIds, response.body, apiVersion);
                }
                // 联动处理，只支持单个代码请求
                if (NumberParser.hasLinkedCode(result.quotes.get(0).code)) {
                  // The first quote is delivered only after the linked code's quote arrives, with
                  // that quote's lastPrice as linkedClose; an error from the linked request is
                  // passed on instead of the result.
                  final QuotePacket finalResult = result;
                  QuoteData quotes = result.quotes.get(0);
                  QuoteDetailRequest.this.requestDetail(
                      quotes.linkedCode,
                      marketCopy,
                      idsCopy,
                      extraIds,
                      new Callback() {
                        @Override
                        public void onSuccess(Response response) {
                          finalResult.quotes.get(0).linkedClose =
                              ((QuotePacket) response).quotes.get(0).lastPrice;
                          callback.onSuccess(finalResult);
                        }

                        @Override
                        public void onError(int code, String message) {
                          callback.onError(code, message);
                        }
                      });
                  return;
                }
                callback.onSuccess(result);
              }
            }

            @Override
            public final void onError(int code, String message) {
              callback.onError(code, message);
            }
          };
      // When join returns null, the FIELDS header is left out of the headers below.
      String param = IdUtils.join(normalized, extraIds);
      String codeMarket;
      // With a market, the CODE header becomes "code,market".
      if (TextUtils.isEmpty(market)) {
        codeMarket = code;
      } else {
        codeMarket = code + "," + market;
      }

      String[][] message;
      String type;
      // hk codes without a SymbolTable type report -6 before any request.
      if (suffix.equalsIgnoreCase("hk")) {
        type = SymbolTable.getInstance().typeOf(code);
        if (TextUtils.isEmpty(type)) {
          if (callback != null) {
            callback.onError(-6, "抱歉,您无该股票类型权限");
          }
          return;
        }
        if (param != null) {
          message = new String[][] {
              new String[] {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
              new String[] {HeaderKeys.CODE, codeMarket},
              new String[] {HeaderKeys.TYPE, type},
              new String[] {HeaderKeys.FIELDS, param},
          };
        } else {
          message = new String[][] {
              new String[] {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
              new String[]{HeaderKeys.CODE, codeMarket}, new String[]{HeaderKeys.TYPE, type},
          };
        }
        // Only an "hk10" type goes on to the "/quotentrd10" request at the end.
        if (!"hk10".equalsIgnoreCase(type)) {
          request(
              SymbolTable.getInstance().hostOf(type), "/quotentrd5", message,
              responseCallback, apiVersion);
          return;
        }
      } else {
        type = SymbolTable.getInstance().typeOf(code);
        if (param != null) {
          message = new String[][] {
              new String[] {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
              new String[] {HeaderKeys.CODE, codeMarket},
              new String[] {HeaderKeys.FIELDS, param},
              new String[] {HeaderKeys.TYPE, type},
          };
        } else {
          message = new String[][] {
              new String[] {HeaderKeys.AUTH_TOKEN, DeviceInfo.authToken},
              new String[] {HeaderKeys.CODE, codeMarket},
              new String[] {HeaderKeys.TYPE, type},
          };
        }
        if (suffix.equalsIgnoreCase("bj")) {
          request(
              SymbolTable.getInstance().hostOf(type), "/quotentrd5", message,
              responseCallback, apiVersion);
          return;
        } else if (suffix.equalsIgnoreCase("gb")) {
          request(
              SymbolTable.getInstance().hostOf(type), "/quotentrd5", message,
              responseCallback, apiVersion);
          return;
        } else {
          // For other suffixes, api version "1" uses "/quotentrd5" and "2" goes on to
          // "/quotentrd10"; any other value sends no request and calls nothing.
          switch (DeviceInfo.getApiVersion()) {
            case "1":
              request(
                  SymbolTable.getInstance().hostOf(type),
                  "/quotentrd5",
                  message,
                  responseCallback,
                  apiVersion);
              return;
            case "2":
              break;
            default:
              return;
          }
        }
      }

      request(
          SymbolTable.getInstance().hostOf(type),
          "/quotentrd10",
          message,
          responseCallback,
          apiVersion);
      return;
    }
    // Reached only when code is null or empty.
    if (callback != null) {
      callback.onError(-4, "参数有误");
    }
  }

  @Deprecated
  public final void requestDetailSimple(String code, String market, Callback callback) {
    // Passes null id arrays, so the request carries no field ids.
    requestDetail(code, market, null, null, callback);
  }
}
