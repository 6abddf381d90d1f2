/*
 * Splits a list of codes into market groups and starts one QuoteRequest.sendRequest per group, all
 * under a lock on the owner's counter. Each code must contain a dot, and its type is the text
 * after the last dot. hk codes take their SymbolTable type, and some sh codes are grouped as
 * "shOPTION" or "shINDEX". The counter is set to the number of groups before any request goes out,
 * so QuoteRequest can tell when the last response has arrived.
 */
package com.drateto.quote.request;

import com.drateto.http.NetworkManager;
import com.drateto.quote.market.SymbolTable;
import com.drateto.sdk.response.Callback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class QuoteRequestTask implements Runnable {

  final QuoteRequest owner;
  final String[] codes;
  final int[] fieldIds;
  final int[] extraFieldIds;
  final Callback callback;

  public QuoteRequestTask(QuoteRequest request, String[] codes, int[] extraFieldIds, Callback callback1) {
    this.owner = request;
    this.codes = codes;
    // fieldIds is always null, so groups are sent without field ids and only extraFieldIds is
    // passed on.
    this.fieldIds = null;
    this.extraFieldIds = extraFieldIds;
    this.callback = callback1;
  }

  /** Groups the codes by market type and sends one request per group. */
  @Override
  public final void run() {
    synchronized (this.owner.counter) {
      if (codes == null || this.codes.length == 0) {
        if (callback != null) {
          callback.onError(-4, "参数有误");
        }
        return;
      }
      // A counter above zero means a batch on this owner is still in flight, and -7 refuses to
      // start another.
      if (this.owner.counter.counter.get() > 0) {
        if (callback != null) {
          callback.onError(
              -7, "使用有误,该类正在请求其他数据,可重新创建对象使用");
        }
        return;
      }
      try {
        StringBuilder b = new StringBuilder();
        b.append("QuoteRequest:send: [22222]= ");
        b.append(Arrays.asList(codes));

      } catch (Exception e) {
      }

      Map typeMap = new HashMap();
      int i = 0;
      for (int length = codes.length; i < length; i++) {
        // One code without a dot stops the whole task with -4 before any request is sent, even if
        // earlier codes were grouped.
        if (codes[i] == null || !codes[i].contains(".")) {
          if (this.callback != null) {
            this.callback.onError(-4, "参数有误");
          }
          return;
        }
        String type = codes[i].substring(codes[i].lastIndexOf(".") + 1);
        if (type.contains("hk")) {
          // hk codes without a SymbolTable type are skipped; if every code is skipped, -6 follows.
          type = SymbolTable.getInstance().typeOf(codes[i]);
          if (type == null) {
            continue;
          }
        } else if (codes[i].startsWith("1000") && codes[i].endsWith(".sh")
            && codes[i].length() == 11) {
          // Codes of 11 characters starting "1000" and ending ".sh" form the "shOPTION" group.
          type = "shOPTION";
        } else if (type.contains("sh") && NetworkManager.subscribedCodes != null) {
          for (Map.Entry<String, String> entry : NetworkManager.subscribedCodes.entrySet()) {
            if (codes[i].equals(entry.getKey())) {
              // sh codes found as keys in NetworkManager.subscribedCodes form the "shINDEX" group.
              type = "shINDEX";
            }
          }
        }
        StringBuilder builder = (StringBuilder) typeMap.get(type);
        if (builder == null) {
          builder = new StringBuilder();
        }
        // cff codes are joined with "_", others with ","; the trailing separator is cut before
        // sending.
        if (type.contains("cff")) {
          builder.append(codes[i]).append("_");
        } else {
          builder.append(codes[i]).append(",");
        }

        typeMap.put(type, builder);
      }
      if (typeMap.size() > 0) {
        // Set before the first request, so an early response is counted against the full number of
        // groups.
        this.owner.counter.setRetryCount(typeMap.size());
        Iterator iterator = typeMap.entrySet().iterator();
        while (true) {
          if (!iterator.hasNext()) {
            break;
          }
          Map.Entry entry = (Map.Entry) iterator.next();
          String type = ((StringBuilder) entry.getValue()).toString();
          // Drops the trailing separator, e.g. "a.sh,b.sh," becomes "a.sh,b.sh".
          type = type.substring(0, type.length() - 1);
          // bj groups are sent with no field ids at all.
          if (entry.getKey().equals("bj")) {
            this.owner.sendRequest(type, (String) entry.getKey(), null, null, this.callback);
          } else {
            this.owner.sendRequest(
                type, (String) entry.getKey(), this.fieldIds, this.extraFieldIds, this.callback);
          }
        }
      } else if (callback != null) {
        // No group means every code was an hk code without a SymbolTable type.
        callback.onError(-6, "抱歉,您无该股票类型权限");
      }
    }
  }
}
