/*
 * Part of the trade-server stand-in: trade areas part two (national-debt repo, new stocks, OTC,
 * collective plans, stock options, structured funds, Tianfu funds, shareholder-meeting voting, XWR
 * repurchase). State per TradeBook (a server reset starts it again), loaded from
 * stubs/data/trade/area2: f<function>.txt rows of a query (as TradeBook's tables: tab-separated,
 * filtered by 1016 and by the request's fields of the same key), stocks.txt and holdings.txt rows
 * added to the book's (on the first request of the area, or load()), and actions.txt naming what each entrust/cancel/vote function does to a kept
 * table: "add" appends the request as a row numbered under the key field, "cancel" marks the row of
 * that number cancelled, "open" lists the rows still open, "all" lists all rows, "verify" answers the
 * rows of the request's account 1016 when its password field (the key) matches.
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TradeAreaTwo implements TradeFunctions {
    static final String OPEN = "\u5df2\u62a5", CANCELLED = "\u5df2\u64a4";
    private static final Set<String> TRANSPORT = Set.of("21000", "21010", "1206", "1277", "1552", "2315", "1214");

    /** The one instance, registered in TradeServer.AREAS. */
    public static final TradeAreaTwo STATE = new TradeAreaTwo();

    private TradeBook loadedFor;
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, String[]> actions = new HashMap<>();
    private int next = 700001;

    /** The state kept for this book (loaded anew for each book the server starts). */
    private void state(TradeBook book) {
        if (loadedFor == book) {
            return;
        }
        loadedFor = book;
        tables.clear();
        actions.clear();
        try {
            java.io.File[] files = new java.io.File(book.dir, "area2").listFiles();
            for (java.io.File f : files == null ? new java.io.File[0] : files) {
                if (f.getName().matches("f\\d+\\.txt")) {
                    tables.put(f.getName().replaceAll("\\D", ""), book.load("area2/" + f.getName()));
                }
            }
            book.stocks.addAll(book.load("area2/stocks.txt"));
            book.holdings.addAll(book.load("area2/holdings.txt"));
            tables.put("options", book.load("area2/options.txt"));
            for (Map<String, String> a : book.load("area2/actions.txt")) {
                actions.put(a.get("function"), new String[] {a.get("kind"), a.get("table"), a.get("key")});
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Loads the area's state for the book now (its codes and holdings join the book). */
    public synchronized void load(TradeBook book) {
        state(book);
    }

    /** Rows of a kept table of the account (a copy). */
    public synchronized List<Map<String, String>> rows(TradeBook book, String table, String account) {
        state(book);
        return TradeBook.filter(tables.getOrDefault(table, List.of()), "1016", account);
    }

    @Override
    public synchronized boolean answer(TradeBook book, String account, String f, Map<String, String> req,
            List<Map<String, String>> rows) throws TradeBook.TradeError {
        state(book);
        String[] action = actions.get(f);
        if (action == null) {
            List<Map<String, String>> table = tables.get(f);
            if (table == null) {
                return false;
            }
            for (Map<String, String> row : TradeBook.filter(table, "1016", account)) {
                if (matches(row, req)) {
                    rows.add(row);
                }
            }
            return true;
        }
        List<Map<String, String>> table = tables.computeIfAbsent(action[1], k -> new ArrayList<>());
        String key = action[2];
        switch (action[0]) {
            case "add": {
                Map<String, String> row = new LinkedHashMap<>();
                for (Map.Entry<String, String> e : req.entrySet()) {
                    if (!TRANSPORT.contains(e.getKey())) {
                        row.put(e.getKey(), e.getValue());
                    }
                }
                row.put("1016", account);
                row.put(key, String.valueOf(next++));
                row.put("1038", book.today);
                row.put("1039", new SimpleDateFormat("HHmmss").format(new Date()));
                row.put("1043", OPEN);
                table.add(row);
                rows.add(TradeServer.row(key, row.get(key), "1042", row.get(key), "1208", "\u59d4\u6258\u5df2\u63d0\u4ea4"));
                return true;
            }
            case "cancel": {
                Map<String, String> row = TradeBook.find(table, "1016", account, key, req.getOrDefault(key, ""));
                if (row == null || !OPEN.equals(row.get("1043"))) {
                    throw new TradeBook.TradeError("\u59d4\u6258" + req.getOrDefault(key, "") + "\u4e0d\u5b58\u5728\u6216\u4e0d\u53ef\u64a4");
                }
                row.put("1043", CANCELLED);
                rows.add(TradeServer.row(key, row.get(key), "1208", "\u64a4\u5355\u8bf7\u6c42\u5df2\u63d0\u4ea4"));
                return true;
            }
            case "verify": { // a second login: the rows of the account (1016) whose password field (key) matches
                List<Map<String, String>> found = TradeBook.filter(table, "1016", req.getOrDefault("1016", ""));
                found.removeIf(r -> !r.get(key).equals(req.get(key)) || !r.get("1016").equals(req.get("1016")));
                if (found.isEmpty()) {
                    throw new TradeBook.TradeError("\u8d26\u53f7\u6216\u5bc6\u7801\u9519\u8bef");
                }
                for (Map<String, String> r : found) {
                    r.remove(key);
                    rows.add(r);
                }
                return true;
            }
            default: // "open" or "all"
                for (Map<String, String> row : TradeBook.filter(table, "1016", account)) {
                    if (!"open".equals(action[0]) || OPEN.equals(row.get("1043"))) {
                        rows.add(row);
                    }
                }
                return true;
        }
    }

    /** A row answers a query when each non-empty request field it also has is equal. */
    private static boolean matches(Map<String, String> row, Map<String, String> req) {
        for (Map.Entry<String, String> e : req.entrySet()) {
            if (!TRANSPORT.contains(e.getKey()) && !e.getKey().equals("1016") && !e.getValue().isEmpty()
                    && row.containsKey(e.getKey()) && !e.getValue().equals(row.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
