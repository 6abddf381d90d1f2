/*
 * Folds a live quote bar into a parsed K-line series. mergeKLine compares the bar's yyyyMMdd date,
 * read as a number, with the last item's date. Depending on the period, it replaces the last item
 * with a merged bar for the same day, week, month or year, appends the bar when it starts a later
 * period, or leaves the list as is. mergeBar combines prices and optionally volumes, and
 * getWeekOfYear supplies calendar week numbers.
 */
package com.drateto.quote.request;

import com.drateto.sdk.KLineItem;
import com.drateto.sdk.QuoteData;
import com.drateto.sdk.util.NumberParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KLineRequest extends BaseRequest {
  /**
   * Merges the live bar into the last bar of the given period, or appends it when it starts a new
   * period.
   */
  static CopyOnWriteArrayList<KLineItem> mergeKLine(
      CopyOnWriteArrayList<KLineItem> items, String period, QuoteData quote, KLineItem k) {
    // Missing inputs, a null bar date or any price equal to "一" return the list untouched.
    if (quote == null
        || quote.code == null
        || quote.code.length() == 0
        || quote.dateTime == null
        || items == null
        || k == null) {
      return items;
    }
    if (k.date == null) {
      return items;
    }
    if (k.open.equals("一")) {
      return items;
    }
    if (k.low.equals("一")) {
      return items;
    }
    if (k.high.equals("一")) {
      return items;
    }
    if (k.close.equals("一")) {
      return items;
    }
    if (items.size() > 0) {
      KLineItem last = items.get(items.size() - 1);
      long date = NumberParser.toLong(k.date);
      long lastDate = NumberParser.toLong(last.date);
      if (period.equals("dayk ")) {
        // For days, a same-date last item is replaced only when its volume is "一", the live volume
        // is not, and the live volume parses larger; a later date appends, and an earlier one is
        // ignored.
        if (date == lastDate
            && k.volume != null
            && last.volume != null
            && !k.volume.equalsIgnoreCase("一")
            && last.volume.equalsIgnoreCase("一")) {
          if (NumberParser.toDouble(k.volume) > NumberParser.toDouble(last.volume)) {
            // mergeVolume false keeps the live bar's own volume and amount, taking only open, high
            // and low from the last item.
            k = mergeBar(k, last, false);
            items.set(items.size() - 1, k);
          }
        } else if (date > lastDate) {
          items.add(k);
        }
      } else if (period.equals("weekk")) {
        if (date > lastDate) {
          try {
            // Only a strictly later date reaches this point; the two week numbers alone decide
            // merge or append.
            int weekOfYear = getWeekOfYear(date);
            int lastWeekOfYear = getWeekOfYear(lastDate);
            if (weekOfYear == lastWeekOfYear) {
              k = mergeBar(k, last, true);
              items.set(items.size() - 1, k);
            } else {
              items.add(k);
            }
          } catch (ParseException ignored) {
          }
        }
      } else if (period.equals("monthk")) {
        if (date > lastDate) {
          // From yyyyMMdd, /100 drops the day and keeps yyyyMM.
          long month = date / 100L;
          long lastMonth = lastDate / 100L;
          if (month == lastMonth) {
            k = mergeBar(k, last, true);
            items.set(items.size() - 1, k);
          } else if (month > lastMonth) {
            items.add(k);
          }
        }
      } else if (period.equals("yeark")) {
        if (date > lastDate) {
          // yyyyMMdd / 10000 leaves yyyy, and % 100 keeps its last two digits, which are then
          // compared.
          long year = date / 10000L % 100L;
          long lastYear = lastDate / 10000L % 100L;
          if (year == lastYear) {
            k = mergeBar(k, last, true);
            items.set(items.size() - 1, k);
          } else if (year > lastYear) {
            items.add(k);
          }
        }
      }
    } else {
      // An empty list simply takes the live bar as its first item.
      items.add(k);
    }

    return items;
  }

  private static KLineItem mergeBar(KLineItem k, KLineItem last, boolean mergeVolume) {
    // Changes k in place: it keeps the earlier bar's open, the higher high and the lower low, e.g.
    // last high 10.5 against live high 10.2 keeps 10.5.
    k.open = last.open;
    if (NumberParser.toDouble(last.high) > NumberParser.toDouble(k.high)) {
      k.high = last.high;
    }
    if (NumberParser.toDouble(last.low) < NumberParser.toDouble(k.low)) {
      k.low = last.low;
    }
    if (mergeVolume) {
      // Volume is summed as double and amount as long, each turned back into a string; e.g.
      // volumes "100" and "50" give "150.0".
      k.volume = NumberParser.toDouble(last.volume) + NumberParser.toDouble(k.volume) + "";
      k.amount = NumberParser.toLong(last.amount) + NumberParser.toLong(k.amount) + "";
    }
    return k;
  }

  private static int getWeekOfYear(final long date) throws ParseException {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    Date date1 = format.parse(Long.toString(date));
    // A Locale.CHINA calendar sets the week rules for WEEK_OF_YEAR.
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    calendar.setTime(date1);
    return calendar.get(Calendar.WEEK_OF_YEAR);
  }
}
