/*
 * Part of the trade-server stand-in: a group of trade functions (one trade area) that answers from
 * its own kept state besides the TradeBook. TradeServer asks each registered group in turn.
 */
package stubserver;

import java.util.List;
import java.util.Map;

public interface TradeFunctions {
    /** Answers function f for the logged-in account into rows; false when f is not one of this group's. */
    boolean answer(TradeBook book, String account, String f, Map<String, String> req, List<Map<String, String>> rows)
            throws TradeBook.TradeError;
}
