/*
 * Part of the trade-server stand-in: open-end funds and on-exchange fund split/merge of the trade
 * menu's fund area (fund menu, fund pages, account opening). State per TradeBook (loaded again
 * for each book the server starts) from stubs/data/trade/area1/funds.txt (the funds and their
 * companies) and fundshares.txt (the accounts' fund shares). 11900 orders (1026 1 subscribe, 2
 * purchase: the cash 1093 is paid; 3 redeem: 1093 shares leave) are listed by 11908 (today) and
 * 11912 (1022-1023) and cancelled by 11902 (1042, giving back what they took); 11924 lists the
 * companies, or with 1115 opens a fund account there; 11926 (11928 from the fund menu) sets the dividend mode (1094)
 * of a fund held; 11930 (11906 from the fund page) converts 1093 shares of the fund 1090 into the fund 1091 of the same
 * company at their net values (1094 of funds.txt), at once. Split/merge of a structured fund (book's stocks, 6111
 * parent): 12922 the shares that can be split (1026 1) or merged (2), 18010 the A/B child shares
 * (equal parts), 12908 the order (TradeBook.order, sides 70/71).
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TradeFunds implements TradeFunctions {
    public static final TradeFunds STATE = new TradeFunds();
    private static final String OPEN = "\u5df2\u62a5", CANCELLED = "\u5df2\u64a4";
    private TradeBook book;
    private List<Map<String, String>> funds, shares, orders;
    /** Account + "/" + company code of the fund accounts opened. */
    private final Set<String> opened = new LinkedHashSet<>();

    private void load(TradeBook current) {
        if (current == book) {
            return;
        }
        try {
            funds = current.load("area1/funds.txt");
            shares = current.load("area1/fundshares.txt");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        orders = new ArrayList<>();
        opened.clear();
        book = current;
    }

    /** The orders of the account (copies). */
    public synchronized List<Map<String, String>> orders(TradeBook current, String account) {
        load(current);
        return TradeBook.filter(orders, "1016", account);
    }

    /** The fund shares of the account (copies). */
    public synchronized List<Map<String, String>> shares(TradeBook current, String account) {
        load(current);
        return TradeBook.filter(shares, "1016", account);
    }

    public synchronized boolean isOpened(TradeBook current, String account, String company) {
        load(current);
        return opened.contains(account + "/" + company);
    }

    @Override
    public synchronized boolean answer(TradeBook current, String account, String f, Map<String, String> req,
            List<Map<String, String>> rows) throws TradeBook.TradeError {
        load(current);
        String code = req.getOrDefault("1090", "");
        switch (f) {
            case "11900":
                rows.add(TradeServer.row("1042", order(account, code, req.getOrDefault("1026", ""), req.get("1093"))));
                return true;
            case "11908":
            case "11912":
                rows.addAll(book.dated(orders, account, f.equals("11908"), req));
                return true;
            case "11902":
                cancel(account, req.getOrDefault("1042", ""));
                rows.add(TradeServer.row("1208", "\u64a4\u5355\u6210\u529f"));
                return true;
            case "11926": // dividend mode 1094 (0 reinvested, 1 cash) of a fund the account holds
            case "11928": {
                Map<String, String> s = TradeBook.find(shares, "1016", account, "1090", fund(code).get("1090"));
                if (s == null) {
                    throw new TradeBook.TradeError("\u672a\u6301\u6709\u57fa\u91d1" + code);
                }
                if (!List.of("0", "1").contains(req.getOrDefault("1094", ""))) {
                    throw new TradeBook.TradeError("\u5206\u7ea2\u65b9\u5f0f\u9519\u8bef");
                }
                s.put("1094", req.get("1094"));
                rows.add(TradeServer.row("1208", "\u5206\u7ea2\u65b9\u5f0f\u8bbe\u7f6e\u6210\u529f"));
                return true;
            }
            case "11930": // conversion: the shares leave the fund 1090 and buy the fund 1091 at the net values
            case "11906": {
                Map<String, String> from = fund(code), to = fund(req.getOrDefault("1091", ""));
                if (from == to || !from.get("1115").equals(to.get("1115"))) {
                    throw new TradeBook.TradeError("\u53ea\u80fd\u8f6c\u6362\u4e3a\u540c\u4e00\u57fa\u91d1\u516c\u53f8\u7684\u5176\u4ed6\u57fa\u91d1");
                }
                BigDecimal v = positive(req.get("1093"));
                move(account, code, "3", v.negate());
                Map<String, String> s = TradeBook.find(shares, "1016", account, "1090", to.get("1090"));
                if (s == null) {
                    shares.add(s = TradeServer.row("1016", account, "1090", to.get("1090"), "1061", "0"));
                }
                BigDecimal in = v.multiply(TradeBook.num(from.get("1094"))).divide(TradeBook.num(to.get("1094")), 2, java.math.RoundingMode.DOWN);
                s.put("1061", TradeBook.num(s.get("1061")).add(in).toPlainString());
                rows.add(TradeServer.row("1208", "\u57fa\u91d1\u8f6c\u6362\u6210\u529f"));
                return true;
            }
            case "11924": {
                String company = req.getOrDefault("1115", "");
                if (company.isBlank()) {
                    Set<String> seen = new LinkedHashSet<>();
                    for (Map<String, String> fund : funds) {
                        if (seen.add(fund.get("1115"))) {
                            rows.add(TradeServer.row("1115", fund.get("1115"), "1089", fund.get("1089"),
                                    "1043", opened.contains(account + "/" + fund.get("1115")) ? "\u5df2\u5f00\u6237" : "\u672a\u5f00\u6237"));
                        }
                    }
                    return true;
                }
                if (TradeBook.find(funds, "1115", company) == null) {
                    throw new TradeBook.TradeError("\u65e0\u6b64\u57fa\u91d1\u516c\u53f8" + company);
                }
                if (!opened.add(account + "/" + company)) {
                    throw new TradeBook.TradeError("\u5df2\u5728\u8be5\u57fa\u91d1\u516c\u53f8\u5f00\u6237");
                }
                rows.add(TradeServer.row("1208", "\u5f00\u6237\u6210\u529f"));
                return true;
            }
            case "12922":
                TradeAreaTwo.STATE.load(book); // the structured funds and their holdings
                rows.add(TradeServer.row("1462", book.maxQuantity(account, side(req), code, req.getOrDefault("1019", ""), null)));
                return true;
            case "18010":
                TradeAreaTwo.STATE.load(book);
                rows.add(childShares(account, code));
                return true;
            case "12908":
                TradeAreaTwo.STATE.load(book);
                rows.add(TradeServer.row("1042", book.order(account, side(req), req.get("1021"), req.getOrDefault("1019", ""), code, null,
                        req.getOrDefault("1040", ""), false)));
                return true;
            default:
                return false;
        }
    }

    private static String side(Map<String, String> req) {
        return "2".equals(req.get("1026")) ? "71" : "70";
    }

    private Map<String, String> fund(String code) throws TradeBook.TradeError {
        Map<String, String> fund = TradeBook.find(funds, "1090", code);
        if (fund == null) {
            throw new TradeBook.TradeError("\u65e0\u6b64\u57fa\u91d1" + code);
        }
        return fund;
    }

    private static BigDecimal positive(String text) throws TradeBook.TradeError {
        try {
            BigDecimal v = new BigDecimal(text == null ? "" : text.trim());
            if (v.signum() > 0) {
                return v;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new TradeBook.TradeError("\u91d1\u989d\u6216\u4efd\u989d\u9519\u8bef");
    }

    private String order(String account, String code, String type, String amount) throws TradeBook.TradeError {
        Map<String, String> fund = fund(code);
        BigDecimal v = positive(amount);
        if (!List.of("1", "2", "3").contains(type)) {
            throw new TradeBook.TradeError("\u59d4\u6258\u7c7b\u522b\u9519\u8bef");
        }
        move(account, code, type, v.negate());
        Map<String, String> o = TradeServer.row("1016", account, "1042", "JJ" + (orders.size() + 1), "1038", book.today, "1090", code,
                "1091", fund.get("1091"), "1026", type, "1093", v.toPlainString(), "1043", OPEN);
        orders.add(o);
        return o.get("1042");
    }

    private void cancel(String account, String number) throws TradeBook.TradeError {
        Map<String, String> o = TradeBook.find(orders, "1016", account, "1042", number);
        if (o == null || !OPEN.equals(o.get("1043"))) {
            throw new TradeBook.TradeError("\u59d4\u6258" + number + "\u4e0d\u5b58\u5728\u6216\u4e0d\u53ef\u64a4");
        }
        move(account, o.get("1090"), o.get("1026"), new BigDecimal(o.get("1093")));
        o.put("1043", CANCELLED);
    }

    /** Adds change to what an order of the type takes: the account's cash (1, 2) or its shares of the fund (3). */
    private void move(String account, String code, String type, BigDecimal change) throws TradeBook.TradeError {
        if ("3".equals(type)) {
            Map<String, String> s = TradeBook.find(shares, "1016", account, "1090", code);
            BigDecimal left = (s == null ? BigDecimal.ZERO : TradeBook.num(s.get("1061"))).add(change);
            if (s == null || left.signum() < 0) {
                throw new TradeBook.TradeError("\u53ef\u8d4e\u56de\u4efd\u989d\u4e0d\u8db3");
            }
            s.put("1061", left.toPlainString());
            return;
        }
        if (TradeBook.num(book.funds(account).get("1078")).add(change).signum() < 0) {
            throw new TradeBook.TradeError("\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3");
        }
        Map<String, String> a = TradeBook.find(book.accounts, "1016", account);
        a.put("1079", TradeBook.money(TradeBook.num(a.get("1079")).add(change)));
    }

    /** 18010: the A and B shares of a parent fund, split in equal parts, and the account's available shares of each. */
    private Map<String, String> childShares(String account, String parent) throws TradeBook.TradeError {
        List<Map<String, String>> kids = new ArrayList<>();
        for (Map<String, String> s : book.stocks) {
            if (parent.equals(s.get("6111")) && !parent.equals(s.get("1036"))) {
                kids.add(s);
            }
        }
        if (kids.size() != 2) {
            throw new TradeBook.TradeError(parent + "\u4e0d\u662f\u5206\u7ea7\u57fa\u91d1");
        }
        String[] held = new String[2];
        for (int i = 0; i < 2; i++) {
            long n = 0;
            for (Map<String, String> h : book.holdings(account)) {
                if (kids.get(i).get("1036").equals(h.get("1036"))) {
                    n += TradeBook.num(h.get("1061")).longValue();
                }
            }
            held[i] = String.valueOf(n);
        }
        return TradeServer.row("6112", kids.get(0).get("1036"), "6122", kids.get(0).get("1037"), "6113", kids.get(1).get("1036"),
                "6123", kids.get(1).get("1037"), "6114", "1", "6115", "1", "6172", held[0], "6173", held[1]);
    }
}
