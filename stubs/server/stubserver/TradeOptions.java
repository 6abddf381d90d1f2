/*
 * Part of the trade-server stand-in: stock options (the option account's functions). State per
 * TradeBook (a server reset starts it again), loaded from stubs/data/trade/options when the server
 * makes the book (TradeServer.withAreas): contracts.txt (2285 contract, 2287 underlying, 2294 exercise price,
 * quote fields), positions.txt (2286 side 0 long / 1 short / 2 covered short, 1060 quantity,
 * 1061 available), stocks.txt and holdings.txt (the underlyings, added to the book's). A contract
 * is UNIT underlying shares. 12234 second verification of the securities account (the book's trade
 * password 1030; answers its shareholder accounts); 12566 contract quote; 12570 largest quantity
 * (1462) by 1026: 1 buy open, 2 buy close, 3 sell open, 4 sell close, 5 covered open, 6 covered
 * close, 7 exercise, 8 lock, 9 unlock; 12560 limit / 12584 market order of those kinds, filled at
 * once (at 1041 or the last price; the premium moves the account's cash); 12580 positions (2285,
 * 2286 filters); 12562 exercise (freezes the exercised contracts); 12582 lock (1026 1) / unlock (2)
 * of underlying shares (2287, 1040), which leave / rejoin the holding's available shares; 12586
 * lockable holdings (1026 1) or locked shares (1026 2), 1061 the quantity free to act on. Covered
 * positions hold their locked shares.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TradeOptions implements TradeFunctions {
    static final BigDecimal UNIT = BigDecimal.valueOf(10000);

    /** The one instance, registered in TradeServer.AREAS. */
    public static final TradeOptions STATE = new TradeOptions();

    private TradeBook loadedFor;
    private List<Map<String, String>> contracts, positions;
    /** Locked underlying shares: 1016, 2287, 1019, 1021, 1060. */
    private final List<Map<String, String>> locked = new ArrayList<>();
    private int next = 800001;

    private void state(TradeBook book) {
        if (loadedFor == book) {
            return;
        }
        loadedFor = book;
        locked.clear();
        try {
            contracts = book.load("options/contracts.txt");
            positions = book.load("options/positions.txt");
            book.stocks.addAll(book.load("options/stocks.txt"));
            book.holdings.addAll(book.load("options/holdings.txt"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Loads the options state for the book now. */
    public synchronized void load(TradeBook book) {
        state(book);
    }

    /** The account's positions (copies). */
    public synchronized List<Map<String, String>> positions(TradeBook book, String account) {
        state(book);
        return TradeBook.filter(positions, "1016", account);
    }

    /** The account's locked shares of the underlying. */
    public synchronized int locked(TradeBook book, String account, String underlying) {
        state(book);
        Map<String, String> row = TradeBook.find(locked, "1016", account, "2287", underlying);
        return row == null ? 0 : Integer.parseInt(row.get("1060"));
    }

    @Override
    public synchronized boolean answer(TradeBook book, String account, String f, Map<String, String> req,
            List<Map<String, String>> rows) throws TradeBook.TradeError {
        if (!List.of("12234", "12566", "12570", "12560", "12584", "12580", "12562", "12582", "12586").contains(f)) {
            return false;
        }
        state(book);
        String kind = req.getOrDefault("1026", "");
        switch (f) {
            case "12234": // the securities account's password
                book.login(req.getOrDefault("1016", ""), req.getOrDefault("1030", ""));
                rows.addAll(book.shareholders(req.getOrDefault("1016", "")));
                return true;
            case "12566":
                rows.add(new LinkedHashMap<>(contract(req.get("2285"))));
                return true;
            case "12570":
                rows.add(TradeServer.row("1462", String.valueOf(max(book, account, kind, req))));
                return true;
            case "12560":
            case "12584":
                rows.add(TradeServer.row("1042", order(book, account, kind, req, "12560".equals(f) ? req.get("1041") : null)));
                return true;
            case "12580":
                for (Map<String, String> p : TradeBook.filter(positions, "1016", account)) {
                    if (any(req.get("2285"), p.get("2285")) && any(req.get("2286"), p.get("2286"))) {
                        Map<String, String> c = contract(p.get("2285"));
                        for (String k : new String[] {"1037", "2287", "2294"}) {
                            p.put(k, c.get(k));
                        }
                        rows.add(p);
                    }
                }
                return true;
            case "12562": {
                int qty = quantity(req);
                if (qty > max(book, account, "7", req)) {
                    throw new TradeBook.TradeError("\u53ef\u884c\u6743\u6570\u91cf\u4e0d\u8db3");
                }
                Map<String, String> p = position(account, req.get("2285"), "0");
                p.put("1061", String.valueOf(Integer.parseInt(p.get("1061")) - qty));
                rows.add(TradeServer.row("1042", String.valueOf(next++)));
                return true;
            }
            case "12582": {
                int qty = quantity(req);
                String code = req.getOrDefault("2287", "");
                if (qty > max(book, account, "1".equals(kind) ? "8" : "9", req)) {
                    throw new TradeBook.TradeError("1".equals(kind) ? "\u53ef\u9501\u5b9a\u6570\u91cf\u4e0d\u8db3" : "\u53ef\u89e3\u9501\u6570\u91cf\u4e0d\u8db3");
                }
                int sign = "1".equals(kind) ? 1 : -1;
                Map<String, String> h = holding(book, account, code);
                h.put("1061", String.valueOf(Integer.parseInt(h.get("1061")) - sign * qty));
                Map<String, String> l = TradeBook.find(locked, "1016", account, "2287", code);
                if (l == null) {
                    locked.add(l = TradeServer.row("1016", account, "2287", code, "1019", h.get("1019"), "1021", h.get("1021"), "1060", "0"));
                }
                l.put("1060", String.valueOf(Integer.parseInt(l.get("1060")) + sign * qty));
                rows.add(TradeServer.row("1042", String.valueOf(next++)));
                return true;
            }
            default: // 12586
                for (Map<String, String> h : "1".equals(kind) ? book.holdings(account) : TradeBook.filter(locked, "1016", account)) {
                    String code = h.containsKey("2287") ? h.get("2287") : h.get("1036");
                    if (TradeBook.find(contracts, "2287", code) != null && any(req.get("2287"), code)) {
                        Map<String, String> s = book.stock(code);
                        rows.add(TradeServer.row("2287", code, "1037", s.get("1037"), "1019", h.get("1019"), "1021", h.get("1021"),
                                "1060", h.get("1060"), "1061", String.valueOf(max(book, account, "1".equals(kind) ? "8" : "9", TradeServer.row("2287", code)))));
                    }
                }
                return true;
        }
    }

    /** An empty request field matches every value. */
    private static boolean any(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private Map<String, String> contract(String code) throws TradeBook.TradeError {
        Map<String, String> c = TradeBook.find(contracts, "2285", code == null ? "" : code);
        if (c == null) {
            throw new TradeBook.TradeError("\u5408\u7ea6\u4ee3\u7801" + code + "\u4e0d\u5b58\u5728");
        }
        return c;
    }

    /** The kept position row (created empty when absent). */
    private Map<String, String> position(String account, String contract, String side) {
        Map<String, String> p = TradeBook.find(positions, "1016", account, "2285", contract, "2286", side);
        if (p == null) {
            positions.add(p = TradeServer.row("1016", account, "2285", contract, "2286", side, "1060", "0", "1061", "0", "1062", "0"));
        }
        return p;
    }

    private static Map<String, String> holding(TradeBook book, String account, String code) {
        Map<String, String> h = TradeBook.find(book.holdings, "1016", account, "1036", code);
        return h != null ? h : TradeServer.row("1016", account, "1036", code, "1060", "0", "1061", "0");
    }

    private static int quantity(Map<String, String> req) throws TradeBook.TradeError {
        int qty = TradeBook.num(req.get("1040")).intValue();
        if (qty <= 0) {
            throw new TradeBook.TradeError("\u59d4\u6258\u6570\u91cf\u9519\u8bef");
        }
        return qty;
    }

    /** Locked shares of the underlying not held by covered positions. */
    private int freeLocked(String account, String underlying) {
        Map<String, String> l = TradeBook.find(locked, "1016", account, "2287", underlying);
        int free = l == null ? 0 : Integer.parseInt(l.get("1060"));
        for (Map<String, String> p : TradeBook.filter(positions, "1016", account)) {
            Map<String, String> c = TradeBook.find(contracts, "2285", p.get("2285"));
            if ("2".equals(p.get("2286")) && c != null && underlying.equals(c.get("2287"))) {
                free -= UNIT.intValue() * Integer.parseInt(p.get("1060"));
            }
        }
        return free;
    }

    /** Largest quantity of kind 1-9 (see the top). */
    private int max(TradeBook book, String account, String kind, Map<String, String> req) throws TradeBook.TradeError {
        String code = req.getOrDefault("2285", "");
        switch (kind) {
            case "8":
                return Integer.parseInt(holding(book, account, req.getOrDefault("2287", "")).get("1061"));
            case "9":
                return freeLocked(account, req.getOrDefault("2287", ""));
            case "7":
            case "4":
            case "2":
            case "6": {
                Map<String, String> p = TradeBook.find(positions, "1016", account, "2285", code,
                        "2286", "2".equals(kind) ? "1" : "6".equals(kind) ? "2" : "0");
                return p == null ? 0 : Integer.parseInt(p.get("1061"));
            }
            case "5":
                return freeLocked(account, contract(code).get("2287")) / UNIT.intValue();
            case "1":
            case "3": {
                Map<String, String> c = contract(code);
                // buying pays the premium; selling to open is secured by the underlying's value in cash
                BigDecimal price = TradeBook.num("3".equals(kind) ? book.stock(c.get("2287")).get("1181")
                        : req.getOrDefault("1041", "").isEmpty() ? c.get("1181") : req.get("1041"));
                BigDecimal cash = TradeBook.num(book.funds(account).get("1078"));
                return price.signum() <= 0 ? 0 : cash.divide(price.multiply(UNIT), 0, RoundingMode.DOWN).intValue();
            }
            default:
                throw new TradeBook.TradeError("\u59d4\u6258\u7c7b\u522b" + kind + "\u9519\u8bef");
        }
    }

    /** Places and fills an order of kind 1-6; the premium moves the cash. */
    private String order(TradeBook book, String account, String kind, Map<String, String> req, String price) throws TradeBook.TradeError {
        Map<String, String> c = contract(req.get("2285"));
        int qty = quantity(req);
        if (!kind.matches("[1-6]")) {
            throw new TradeBook.TradeError("\u59d4\u6258\u7c7b\u522b" + kind + "\u9519\u8bef");
        }
        if (qty > max(book, account, kind, req)) {
            throw new TradeBook.TradeError("\u59d4\u6258\u6570\u91cf\u8d85\u8fc7\u53ef\u59d4\u6258\u6570\u91cf");
        }
        BigDecimal p = TradeBook.num(price == null || price.isEmpty() ? c.get("1181") : price);
        boolean open = "135".contains(kind);
        String side = "1".equals(kind) || "4".equals(kind) ? "0" : "5".equals(kind) || "6".equals(kind) ? "2" : "1";
        Map<String, String> pos = position(account, c.get("2285"), side);
        int sign = open ? 1 : -1;
        pos.put("1060", String.valueOf(Integer.parseInt(pos.get("1060")) + sign * qty));
        pos.put("1061", String.valueOf(Integer.parseInt(pos.get("1061")) + sign * qty));
        if (open) {
            pos.put("1062", p.toPlainString());
        }
        if ("0".equals(pos.get("1060"))) {
            positions.remove(pos);
        }
        // buying (1 buy open, 2 buy close) pays the premium, selling receives it
        BigDecimal premium = p.multiply(UNIT).multiply(BigDecimal.valueOf(qty));
        Map<String, String> a = TradeBook.find(book.accounts, "1016", account);
        a.put("1079", TradeBook.money(TradeBook.num(a.get("1079")).add("12".contains(kind) ? premium.negate() : premium)));
        return String.valueOf(next++);
    }
}
