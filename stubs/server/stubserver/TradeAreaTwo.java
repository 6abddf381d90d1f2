/*
 * Part of the trade-server stand-in: trade areas part two (national-debt repo, new stocks, OTC,
 * collective plans, structured funds, Tianfu funds, shareholder-meeting voting, XWR
 * repurchase). State per TradeBook (a server reset starts it again), loaded from
 * stubs/data/trade/area2: f<function>.txt rows of a query (as TradeBook's tables: tab-separated,
 * filtered by 1016 and by the request's fields of the same key), stocks.txt and holdings.txt rows
 * added to the book's (when the server makes the book: TradeServer.withAreas), and actions.txt naming what each entrust/cancel/vote function does to a kept
 * table: "add" appends the request as a row numbered under the key field (a request with rows, as
 * one-key subscription sends, adds each row and answers each with 6146 1 and its number in 6147, or
 * 0 and the reason), "cancel" marks the row of that number cancelled, "open" lists the rows still
 * open, "all" lists all rows, "dated" lists f<function>.txt's rows and the table's dated (1038) in the request's
 * 1022..1023, "sign" records the account's signature of an agreement,
 * "signed" answers the agreement text (f<function>.txt) with the key field 1 when signed, else 0,
 * "codes" answers in the key field the market codes of the request's 1036 codes (markets in 1021).
 * An "add" naming a "listed" table is a subscription: its code must be listed there, at the issue
 * price 1116, within the quota 2323, once while open; one naming a "needs" table needs the
 * account's signature there.
 * OTC entrusts (12694) are checked against the products (f12692: on sale, minimum amount) and the
 * cash or the kept shares (f12696) before they are added; they take the cash (subscription 1026 1,
 * purchase 2) or the available shares (redemption 3), and their cancel (12700, or 11902 naming its 1800) gives them back.
 * Structured fund holdings (12902) are the book's holdings of parent and child shares; their 1021 names
 * the exchange as the holdings page reads it (3 Shanghai, 2 Shenzhen).
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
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
            for (Map<String, String> a : book.load("area2/actions.txt")) {
                actions.put(a.get("function"), new String[] {a.get("kind"), a.get("table"), a.get("key"), a.getOrDefault("listed", ""), a.getOrDefault("needs", "")});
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
        if ("12902".equals(f)) {
            structuredHoldings(book, account, rows);
            return true;
        }
        if ("11902".equals(f) && TradeBook.find(tables.getOrDefault("12702", List.of()), "1016", account, "1800", req.getOrDefault("1800", "")) != null) {
            f = "12700"; // the cancel of an OTC order as the OTC cancel page sends it without new_fund_trade (else the open-end fund's)
        }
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
                List<Map<String, String>> batch = TradeServer.REQUEST_ROWS.get();
                if (batch.isEmpty()) {
                    Map<String, String> row = add(book, account, action, req, table);
                    rows.add(TradeServer.row(key, row.get(key), "1042", row.get(key), "1208", "\u59d4\u6258\u5df2\u63d0\u4ea4"));
                }
                for (Map<String, String> r : batch) {
                    Map<String, String> one = new LinkedHashMap<>(req);
                    one.putAll(r);
                    try {
                        String no = add(book, account, action, one, table).get(key);
                        rows.add(TradeServer.row("6146", "1", "6147", no, key, no));
                    } catch (TradeBook.TradeError e) {
                        rows.add(TradeServer.row("6146", "0", "6147", e.getMessage()));
                    }
                }
                return true;
            }
            case "sign":
                if (TradeBook.find(table, "1016", account) == null) {
                    table.add(TradeServer.row("1016", account, "1038", book.today));
                }
                rows.add(TradeServer.row("1208", "\u534f\u8bae\u7b7e\u7f72\u6210\u529f"));
                return true;
            case "signed":
                for (Map<String, String> r : tables.getOrDefault(f, List.of())) {
                    Map<String, String> row = new LinkedHashMap<>(r);
                    row.put(key, TradeBook.find(table, "1016", account) == null ? "0" : "1");
                    rows.add(row);
                }
                return true;
            case "codes": {
                String[] markets = req.getOrDefault("1021", "").split(","), codes = req.getOrDefault("1036", "").split(",");
                List<String> out = new ArrayList<>();
                for (int i = 0; i < codes.length; i++) {
                    out.add((i < markets.length && "1".equals(markets[i]) ? "SH" : "SZ") + codes[i]);
                }
                rows.add(TradeServer.row(key, String.join(",", out)));
                return true;
            }
            case "cancel": {
                Map<String, String> row = TradeBook.find(table, "1016", account, key, req.getOrDefault(key, ""));
                if (row == null || !OPEN.equals(row.get("1043"))) {
                    throw new TradeBook.TradeError("\u59d4\u6258" + req.getOrDefault(key, "") + "\u4e0d\u5b58\u5728\u6216\u4e0d\u53ef\u64a4");
                }
                row.put("1043", CANCELLED);
                if ("12700".equals(f)) {
                    otc(book, account, row, BigDecimal.ONE.negate());
                }
                rows.add(TradeServer.row(key, row.get(key), "1208", "\u64a4\u5355\u8bf7\u6c42\u5df2\u63d0\u4ea4"));
                return true;
            }
            case "dated": {
                List<Map<String, String>> all = new ArrayList<>(tables.getOrDefault(f, List.of()));
                all.addAll(table);
                rows.addAll(book.dated(all, account, false, req));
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

    /** Adds the request to the table as an open row numbered under the action's key (rules: see the top). */
    private Map<String, String> add(TradeBook book, String account, String[] action, Map<String, String> req,
            List<Map<String, String>> table) throws TradeBook.TradeError {
        String code = req.getOrDefault("1036", "");
        Map<String, String> listed = null;
        if (!action[4].isEmpty() && TradeBook.find(tables.getOrDefault(action[4], List.of()), "1016", account) == null) {
            throw new TradeBook.TradeError("\u5c1a\u672a\u7b7e\u7f72\u670d\u52a1\u534f\u8bae");
        }
        if (!action[3].isEmpty()) {
            listed = TradeBook.find(tables.getOrDefault(action[3], List.of()), "1036", code);
            if (listed == null) {
                throw new TradeBook.TradeError(code + "\u4e0d\u5728\u53ef\u7533\u8d2d\u5217\u8868\u4e2d");
            }
            String n = req.getOrDefault("1040", "");
            if (!n.matches("\\d{1,9}") || Long.parseLong(n) == 0 || Long.parseLong(n) > TradeBook.num(listed.get("2323")).longValue()) {
                throw new TradeBook.TradeError("\u7533\u8d2d\u6570\u91cf\u8d85\u51fa\u53ef\u7533\u8d2d\u8303\u56f4");
            }
            if (!req.getOrDefault("1041", "").matches("\\d+(\\.\\d+)?") || TradeBook.num(req.get("1041")).compareTo(TradeBook.num(listed.get("1116"))) != 0) {
                throw new TradeBook.TradeError("\u7533\u8d2d\u4ef7\u683c\u5e94\u4e3a\u53d1\u884c\u4ef7" + listed.get("1116"));
            }
            if (TradeBook.find(table, "1016", account, "1036", code, "1043", OPEN) != null) {
                throw new TradeBook.TradeError(code + "\u5df2\u7533\u8d2d\uff0c\u4e0d\u80fd\u91cd\u590d\u7533\u8d2d");
            }
        }
        if ("12694".equals(req.get("21000"))) {
            otc(book, account, req, BigDecimal.ONE);
        }
        Map<String, String> row = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : req.entrySet()) {
            if (!TRANSPORT.contains(e.getKey())) {
                row.put(e.getKey(), e.getValue());
            }
        }
        if (listed != null) {
            row.putIfAbsent("1037", listed.get("1037"));
        }
        row.put("1016", account);
        row.put(action[2], String.valueOf(next++));
        row.put("1038", book.today);
        row.put("1039", new SimpleDateFormat("HHmmss").format(new Date()));
        row.put("1043", OPEN);
        table.add(row);
        return row;
    }

    /** The account's holdings of structured funds: parents (6116 1, a split's source) and children (6116 2). */
    private static void structuredHoldings(TradeBook book, String account, List<Map<String, String>> rows) {
        for (Map<String, String> h : book.holdings(account)) {
            Map<String, String> stock = TradeBook.find(book.stocks, "1036", h.get("1036"));
            String code = h.get("1036"), parent = stock == null ? "" : stock.getOrDefault("6111", "");
            boolean isParent = TradeBook.find(book.stocks, "6111", code) != null;
            if (isParent || !parent.isEmpty()) {
                String p = isParent ? code : parent;
                rows.add(TradeServer.row("1019", h.get("1019"), "6111", p, "6128", TradeBook.find(book.stocks, "1036", p).get("1037"), "1090", code,
                        "1091", h.get("1037"), "1021", "1".equals(h.get("1021")) ? "3" : "2", "6116", isParent ? "1" : "2", "1060", h.get("1060"),
                        "1061", h.get("1061"), "1065", h.get("1065"), "1064", h.get("1064")));
            }
        }
    }

    /**
     * An OTC entrust of product 1090, amount or shares 1093, kind 1026: sign 1 checks it and takes the
     * cash (1 subscription, 2 purchase) or the available shares (3 redemption); sign -1 gives them back.
     */
    private void otc(TradeBook book, String account, Map<String, String> req, BigDecimal sign) throws TradeBook.TradeError {
        String code = req.getOrDefault("1090", ""), kind = req.getOrDefault("1026", "");
        Map<String, String> product = TradeBook.find(tables.getOrDefault("12692", List.of()), "1090", code);
        if (product == null) {
            throw new TradeBook.TradeError("\u4ea7\u54c1" + code + "\u4e0d\u5b58\u5728");
        }
        BigDecimal amount;
        try {
            amount = TradeBook.num(req.get("1093"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            throw new TradeBook.TradeError("\u59d4\u6258\u91d1\u989d\u6216\u4efd\u989d\u9519\u8bef");
        }
        req.put("1091", product.get("1091"));
        if ("3".equals(kind)) {
            Map<String, String> share = TradeBook.find(tables.getOrDefault("12696", List.of()), "1016", account, "1090", code);
            if (share == null || sign.signum() > 0 && TradeBook.num(share.get("1061")).compareTo(amount) < 0) {
                throw new TradeBook.TradeError("\u53ef\u8d4e\u56de\u4efd\u989d\u4e0d\u8db3");
            }
            share.put("1061", TradeBook.num(share.get("1061")).subtract(amount.multiply(sign)).toPlainString());
        } else if ("1".equals(kind) || "2".equals(kind)) {
            if (sign.signum() > 0 && !"1".equals(product.get("6013"))) {
                throw new TradeBook.TradeError("\u4ea7\u54c1" + code + "\u4e0d\u5728\u53d1\u552e\u671f");
            }
            if (sign.signum() > 0 && amount.compareTo(TradeBook.num(product.get("1093"))) < 0) {
                throw new TradeBook.TradeError("\u4f4e\u4e8e\u6700\u4f4e\u8d2d\u4e70\u91d1\u989d" + product.get("1093"));
            }
            if (sign.signum() > 0 && amount.compareTo(TradeBook.num(book.funds(account).get("1078"))) > 0) {
                throw new TradeBook.TradeError("\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3");
            }
            Map<String, String> a = TradeBook.find(book.accounts, "1016", account);
            a.put("1079", TradeBook.money(TradeBook.num(a.get("1079")).subtract(amount.multiply(sign))));
        } else {
            throw new TradeBook.TradeError("\u59d4\u6258\u7c7b\u522b" + kind + "\u9519\u8bef");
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
