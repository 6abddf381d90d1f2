/*
 * Stand-in for the broker's margin (credit) trading back office and its NEEQ (three-board) order
 * functions, one trade area of the trade server. State is kept per TradeBook (a new book, i.e.
 * TradeServer.reset, loads it again) from stubs/data/trade/margin: credit.txt (limits, fees),
 * contracts.txt (financing and short contracts), collateral.txt (credit holdings), targets.txt
 * (target securities). Cash is the account's cash in the TradeBook.
 * 12026 credit entrust, 1026: 0 financing buy, 1 short sell, 2 collateral buy, 3 collateral sell,
 * 4 buy to return stock, 5 sell to repay - exchange orders, open until fill(); 7 cash repayment
 * (1558 given: interest and fees, 0 both, 2 interest, 1 fees) and 6 stock repayment act at once.
 * A filled financing buy opens a contract (debt) and adds collateral; a short sell opens a share
 * debt; repayments pay the oldest contracts first. 12136 (and 12182 from the 12180 list) cancels an open credit order.
 * 12472 sums up debts (1017 principal, 1986 interest and fees) and assets (1060 collateral value, 1065 with the cash).
 * Contracts fall due (1621) TERM days after they open; 12952 lists the owed ones due in the 1022..1023 window
 * (6188 the due date an extension gives), 18404 extends the contracts its rows name (1800) when they fall due
 * within EXTEND_WINDOW days. 12240 lists the contracts opened today. Every change of a contract goes to the debt
 * ledger (12320) and every change of cash to the cash ledger (12148: 1192 amount, 1079 cash after). 12412 delivery slips are
 * the filled credit orders, 12254 the short-selling targets, 12510/12522 the account's new-stock numbers and winning
 * lots (the book's 11148/12024 tables), 22016/22018 the special-credit share and fund positions (special.txt).
 * Credit limits: 12352/12326 the account's limits (limits()); 12420 changes them (1026 1 the financing limit to 1475, 2 the
 * short limit to 1485, each up to its ceiling; 3 a deposit's limit added: 1876 the total, split as 1475 financing and 1485
 * short, for a customer whose limit may change, credit.txt 1026 "1"), 12422 lists the changes kept.
 * NEEQ: 12124 largest quantity (1026 44/78 buy, 45/79 sell -> 1462), 12526 order (81/89 buy,
 * 82/90 sell; 89/90 mutual-report orders keep 1059 seat, 1347 agreement, 2324 counterpart) go to the
 * TradeBook's order book.
 */
package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.TradeBook.find;
import static stubserver.TradeBook.money;
import static stubserver.TradeBook.num;

/**
 * Serves the credit and NEEQ function numbers of one trade area: answer dispatches on the function
 * code, first reloading every list from the book whenever a different TradeBook arrives, and
 * returns false for codes it does not handle and for 12124/12526 requests whose 1026 is not one of
 * the NEEQ kinds, so another area can take them. Placing an exchange-type credit order checks the
 * limits and reserves what the order will use: a short sell lowers the target's 1462, and a
 * collateral sell or sell-to-repay lowers the holding's 1061. Cancel gives that reservation back,
 * and fill settles the order by changing contracts, collateral and cash. The limits reported count
 * open financing and short orders as already used, so a later order sees the room an earlier open
 * one took. Public methods are synchronized on the instance, and the order, contract and serial
 * counters are not reset when a new book is loaded; they start afresh only with a new instance.
 */
public final class TradeMargin implements TradeFunctions {
    static final String OPEN = "\u672a\u6210\u4ea4", DONE = "\u5df2\u6210", CANCELLED = "\u5df2\u64a4";
    static final String OWED = "\u672a\u4e86\u7ed3", CLOSED = "\u5df2\u4e86\u7ed3";
    /** The last instance registered in TradeServer.AREAS (tests reach the kept state through it). */
    public static TradeMargin current;

    private TradeBook book;
    List<Map<String, String>> credit, contracts, collateral, targets, changes, special, ledger;
    static final int TERM = 180, EXTEND_WINDOW = 30;
    final List<Map<String, String>> orders = new ArrayList<>();
    private int nextOrder = 300001, nextContract = 1001, nextSerial = 900001;

    public TradeMargin() {
        current = this;
    }

    /** This area's state for the book (loaded afresh when the book is new); tests read it. */
    public synchronized TradeMargin on(TradeBook b) throws IOException {
        if (b != book) {
            load(b);
        }
        return this;
    }

    /** The credit orders, oldest first. */
    public synchronized List<Map<String, String>> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<Map<String, String>> contracts() {
        return new ArrayList<>(contracts);
    }

    private void load(TradeBook b) throws IOException {
        book = b;
        credit = b.load("margin/credit.txt");
        contracts = b.load("margin/contracts.txt");
        collateral = b.load("margin/collateral.txt");
        targets = b.load("margin/targets.txt");
        special = b.load("margin/special.txt");
        for (Map<String, String> c : contracts) {
            c.put("1621", plusDays(c.get("1038"), TERM));
        }
        changes = new ArrayList<>();
        ledger = new ArrayList<>();
        orders.clear();
    }

    @Override
    public synchronized boolean answer(TradeBook b, String account, String f, Map<String, String> req, List<Map<String, String>> rows)
            throws TradeBook.TradeError {
        if (b != book) {
            try {
                on(b);
            } catch (IOException e) {
                throw new TradeBook.TradeError(e.toString());
            }
        }
        String from = req.getOrDefault("1022", b.today), to = req.getOrDefault("1023", b.today);
        switch (f) {
            case "12026" -> rows.add(entrust(account, req));
            case "12136", "12182" -> {
                cancel(account, req.getOrDefault("1042", ""));
                rows.add(TradeServer.row("1042", req.get("1042"), "1208", "\u64a4\u5355\u8bf7\u6c42\u5df2\u63d0\u4ea4"));
            }
            case "12140", "12180" -> rows.addAll(orders(account, b.today, b.today, true));
            case "12138" -> rows.addAll(orders(account, b.today, b.today, false));
            case "12144" -> rows.addAll(orders(account, from, to, false));
            case "12142", "12146", "12412" -> {
                boolean slips = "12412".equals(f); // delivery slips: all days unless a range is given
                for (Map<String, String> o : orders(account, "12142".equals(f) ? b.today : slips ? req.getOrDefault("1022", "0") : from,
                        slips ? req.getOrDefault("1023", "9") : to, false)) {
                    if (DONE.equals(o.get("1043"))) {
                        Map<String, String> fill = new LinkedHashMap<>(o);
                        fill.put("1046", o.get("1042"));
                        fill.put("1048", o.get("1041"));
                        fill.put("1192", money(num(o.get("1041")).multiply(num(o.get("1047")))));
                        rows.add(fill);
                    }
                }
            }
            case "12126", "12028", "12322", "12324", "12242", "12368", "12370" -> {
                String side = "12028".equals(f) || "12324".equals(f) || "12370".equals(f) ? "1" : "0";
                for (Map<String, String> c : TradeBook.filter(contracts, "1016", account)) {
                    boolean owed = OWED.equals(c.get("1043"));
                    boolean wanted = "12242".equals(f) || side.equals(c.get("1026")) && (f.equals("12322") || f.equals("12324") ? !owed : owed);
                    if (wanted) {
                        c.put("1463", money(num(c.get("1830")).add(num(c.get("1921")))));
                        rows.add(c);
                    }
                }
            }
            case "12152" -> rows.addAll(TradeBook.filter(targets, "1016", account));
            case "12254" -> {
                for (Map<String, String> t : targets) {
                    if (t.get("6187").contains("\u878d\u5238")) {
                        rows.add(new LinkedHashMap<>(t));
                    }
                }
            }
            case "12952" -> {
                String lo = req.getOrDefault("1022", ""), hi = req.getOrDefault("1023", "");
                for (Map<String, String> c : owed(account, null, null)) {
                    String due = c.get("1621");
                    if ((lo.isEmpty() || due.compareTo(lo) >= 0) && (hi.isEmpty() || due.compareTo(hi) <= 0)) {
                        Map<String, String> r = new LinkedHashMap<>(c);
                        r.put("1800", c.get("1911"));
                        r.put("6188", plusDays(due, TERM));
                        r.put("1463", money(num(c.get("1830")).add(num(c.get("1921")))));
                        rows.add(r);
                    }
                }
            }
            case "18404" -> rows.addAll(extend(account, TradeServer.REQUEST_ROWS.get()));
            case "12240" -> {
                for (Map<String, String> c : TradeBook.filter(contracts, "1016", account)) {
                    if (c.get("1038").equals(b.today)) {
                        rows.add(c);
                    }
                }
            }
            case "12320", "12148" -> {
                for (Map<String, String> r : TradeBook.filter(ledger, "1016", account)) {
                    if (r.containsKey("1911") == "12320".equals(f) && r.get("1038").compareTo(from) >= 0 && r.get("1038").compareTo(to) <= 0) {
                        rows.add(r);
                    }
                }
            }
            case "12510", "12522" -> {
                for (Map<String, String> r : b.table("12510".equals(f) ? "11148" : "12024", account)) {
                    if (r.get("1038").compareTo(from) >= 0 && r.get("1038").compareTo(to) <= 0) {
                        rows.add(r);
                    }
                }
            }
            case "22016", "22018" -> {
                for (Map<String, String> r : TradeBook.filter(special, "1016", account)) {
                    if (r.get("1026").equals("22016".equals(f) ? "1" : "0")) {
                        rows.add(r);
                    }
                }
            }
            case "12154" -> {
                for (Map<String, String> t : targets) {
                    if (num(t.get("1462")).signum() > 0) {
                        rows.add(new LinkedHashMap<>(t));
                    }
                }
            }
            case "12974" -> rows.addAll(collateral(account));
            case "12972" -> rows.addAll(b.holdings(account));
            case "12352", "12326" -> rows.add(limits(account));
            case "12420" -> rows.add(changeLimit(account, req));
            case "12422" -> rows.addAll(TradeBook.filter(changes, "1016", account));
            case "12472" -> {
                Map<String, String> r = limits(account);
                BigDecimal interest = interest(account), fees = num(r.get("1988")), value = BigDecimal.ZERO;
                for (Map<String, String> h : collateral(account)) {
                    value = value.add(num(h.get("1065")));
                }
                rows.add(TradeServer.row("1017", money(debt(account)), "1078", b.funds(account).get("1078"),
                        "1986", money(interest.add(fees)), "1987", money(interest), "1988", money(fees),
                        "1060", money(value), "1065", money(value.add(num(cash(account).get("1079"))))));
            }
            case "12124", "12526" -> {
                if (!req.getOrDefault("1026", "").matches("44|45|78|79|81|82|89|90")) {
                    return false; // another area's use of the function (LOF funds)
                }
                if (f.equals("12526")) {
                    rows.add(TradeServer.row("1042", neeqOrder(account, req)));
                    return true;
                }
                rows.add(TradeServer.row("1462", b.maxQuantity(account, neeqSide(req), req.getOrDefault("1036", ""),
                    req.getOrDefault("1019", ""), req.get("1041"))));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    // ---- NEEQ ----

    private static String neeqSide(Map<String, String> req) throws TradeBook.TradeError {
        String t = req.getOrDefault("1026", "");
        return switch (t) {
            case "44", "78", "81", "89" -> "0";
            case "45", "79", "82", "90" -> "1";
            default -> throw new TradeBook.TradeError("\u4e70\u5356\u7c7b\u522b\u9519\u8bef" + t);
        };
    }

    private String neeqOrder(String account, Map<String, String> req) throws TradeBook.TradeError {
        String code = req.getOrDefault("1036", "");
        if (!"6".equals(book.stock(code).get("1021")) || !"6".equals(req.get("1021"))) {
            throw new TradeBook.TradeError("\u975e\u80a1\u8f6c\u7cfb\u7edf\u8bc1\u5238\u6216\u8d26\u6237");
        }
        boolean mutual = req.getOrDefault("1026", "").matches("89|90");
        if (mutual && (req.getOrDefault("1059", "").isEmpty() || req.getOrDefault("1347", "").isEmpty())) {
            throw new TradeBook.TradeError("\u4e92\u62a5\u6210\u4ea4\u987b\u586b\u5bf9\u65b9\u5e2d\u4f4d\u548c\u7ea6\u5b9a\u53f7");
        }
        String contract = book.order(account, neeqSide(req), "6", req.getOrDefault("1019", ""), code, req.get("1041"),
                req.getOrDefault("1040", ""), false);
        if (mutual) {
            Map<String, String> o = find(book.orders, "1042", contract);
            for (String k : new String[] {"1059", "1347", "2324"}) {
                o.put(k, req.get(k));
            }
        }
        return contract;
    }

    // ---- margin ----

    private Map<String, String> creditOf(String account) throws TradeBook.TradeError {
        Map<String, String> c = find(credit, "1016", account);
        if (c == null) {
            throw new TradeBook.TradeError("\u672a\u5f00\u901a\u878d\u8d44\u878d\u5238\u8d26\u6237");
        }
        return c;
    }

    static String plusDays(String yyyyMMdd, int days) {
        return java.time.LocalDate.parse(yyyyMMdd, java.time.format.DateTimeFormatter.BASIC_ISO_DATE).plusDays(days)
                .format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** A debt-ledger row: the contract's key field changed by (or set to) value. */
    private void debtFlow(String business, Map<String, String> c, String key, String value) {
        Map<String, String> r = TradeServer.row("1016", c.get("1016"), "1038", book.today, "1039", new SimpleDateFormat("HHmmss").format(new Date()),
                "1208", business, "1911", c.get("1911"), "1036", c.get("1036"), "1037", c.get("1037"), "1026", c.get("1026"), key, value);
        ledger.add(r);
    }

    /** Extends each named contract by TERM days: owed and due within EXTEND_WINDOW days; one result row each (6146 1 done, 0 refused). */
    private List<Map<String, String>> extend(String account, List<Map<String, String>> asked) throws TradeBook.TradeError {
        if (asked.isEmpty()) {
            throw new TradeBook.TradeError("\u8bf7\u9009\u62e9\u8981\u5c55\u671f\u7684\u5408\u7ea6");
        }
        List<Map<String, String>> out = new ArrayList<>();
        int done = 0;
        for (Map<String, String> a : asked) {
            String id = a.getOrDefault("1800", "");
            Map<String, String> c = find(contracts, "1016", account, "1911", id);
            String why = c == null || !OWED.equals(c.get("1043")) ? "\u4e0d\u5b58\u5728\u6216\u5df2\u4e86\u7ed3"
                    : c.get("1621").compareTo(plusDays(book.today, EXTEND_WINDOW)) > 0 ? "\u672a\u5230\u5c55\u671f\u7533\u8bf7\u671f" : null;
            if (why == null) {
                c.put("1621", plusDays(c.get("1621"), TERM));
                debtFlow("\u5408\u7ea6\u5c55\u671f", c, "1621", c.get("1621"));
                done++;
            }
            out.add(TradeServer.row("1800", id, "6146", why == null ? "1" : "0",
                    "6147", "\u5408\u7ea6" + id + (why == null ? "\u5c55\u671f\u81f3" + c.get("1621") : why)));
        }
        out.get(0).put("1273", "\u5c55\u671f\u6210\u529f" + done + "\u7b14");
        return out;
    }

    private List<Map<String, String>> owed(String account, String side, String code) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : contracts) {
            if (account.equals(c.get("1016")) && (side == null || side.equals(c.get("1026"))) && OWED.equals(c.get("1043"))
                    && (code == null || code.equals(c.get("1036")))) {
                out.add(c);
            }
        }
        return out;
    }

    /** Financing principal owed. */
    public synchronized BigDecimal debt(String account) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> c : owed(account, "0", null)) {
            sum = sum.add(num(c.get("1830")));
        }
        return sum;
    }

    public synchronized BigDecimal interest(String account) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> c : TradeBook.filter(contracts, "1016", account)) {
            sum = sum.add(num(c.get("1921")));
        }
        return sum;
    }

    /** Market value of the shares owed on short contracts. */
    private BigDecimal shortDebt(String account) throws TradeBook.TradeError {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> c : owed(account, "1", null)) {
            sum = sum.add(num(c.get("1060")).multiply(num(book.stock(c.get("1036")).get("1181"))));
        }
        return sum;
    }

    /** Amount of the open orders of a credit type. */
    private BigDecimal pending(String account, String type) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> o : orders) {
            if (account.equals(o.get("1016")) && type.equals(o.get("1026")) && OPEN.equals(o.get("1043"))) {
                sum = sum.add(num(o.get("1041")).multiply(num(o.get("1040"))));
            }
        }
        return sum;
    }

    /**
     * Credit limits (12352, 12326): the account's credit.txt row (1026 "1" a customer whose limit may change, 2440 the credit
     * ratio), 1475/1485 financing/short limits, 1836/1835 used (1542/1543 too), 1781/1782 still available, 1713/1714 the
     * ceilings a change may reach (1476/1486).
     */
    public synchronized Map<String, String> limits(String account) throws TradeBook.TradeError {
        Map<String, String> r = new LinkedHashMap<>(creditOf(account));
        BigDecimal finUsed = debt(account).add(pending(account, "0")), shortUsed = shortDebt(account).add(pending(account, "1"));
        r.put("1836", money(finUsed));
        r.put("1835", money(shortUsed));
        r.put("1542", money(finUsed));
        r.put("1543", money(shortUsed));
        r.put("1713", r.get("1476"));
        r.put("1714", r.get("1486"));
        r.put("1781", money(num(r.get("1475")).subtract(finUsed)));
        r.put("1782", money(num(r.get("1485")).subtract(shortUsed)));
        r.put("1028", "0");
        return r;
    }

    private Map<String, String> changeLimit(String account, Map<String, String> req) throws TradeBook.TradeError {
        Map<String, String> c = creditOf(account);
        String type = req.getOrDefault("1026", "");
        if ("3".equals(type)) {
            return addDepositLimit(account, c, req);
        }
        String key = "1".equals(type) ? "1475" : "2".equals(type) ? "1485" : null;
        BigDecimal amount = num(req.get(key == null ? "1876" : key));
        if (key == null || amount.signum() <= 0 || amount.compareTo(num(c.get(key.equals("1475") ? "1476" : "1486"))) > 0) {
            throw new TradeBook.TradeError("\u7533\u8bf7\u989d\u5ea6\u8d85\u51fa\u8303\u56f4");
        }
        c.put(key, money(amount));
        Map<String, String> row = TradeServer.row("1042", String.valueOf(nextSerial++), "1016", account, "1038", book.today,
                "1026", type, key, money(amount), "1043", "\u5df2\u751f\u6548");
        changes.add(row);
        return row;
    }

    /**
     * 12420 kind 3: the limit a deposit brings (1876, the deposit times the credit ratio 2440) is added to the limits, 1475 of it
     * to financing and 1485 to short selling; only for a customer whose limit may change (credit.txt 1026 "1"), the parts adding
     * up to the total and each new limit within its ceiling. The change kept (12422) shows the limits it leaves.
     */
    private Map<String, String> addDepositLimit(String account, Map<String, String> c, Map<String, String> req) throws TradeBook.TradeError {
        if (!"1".equals(c.get("1026"))) {
            throw new TradeBook.TradeError("\u60a8\u662f\u56fa\u5b9a\u989d\u5ea6\u5ba2\u6237\uff0c\u4e0d\u80fd\u4f7f\u7528\u8be5\u529f\u80fd\uff0c\u5982\u9700\u8c03\u589e\u989d\u5ea6\uff0c\u8bf7\u8054\u7cfb\u8425\u4e1a\u90e8\u3002");
        }
        BigDecimal finance, shortSell, total;
        try {
            finance = num(req.get("1475"));
            shortSell = num(req.get("1485"));
            total = num(req.get("1876"));
        } catch (NumberFormatException e) {
            throw new TradeBook.TradeError("\u7533\u8bf7\u989d\u5ea6\u9519\u8bef");
        }
        if (finance.signum() < 0 || shortSell.signum() < 0 || total.signum() <= 0
                || finance.add(shortSell).setScale(2, RoundingMode.HALF_UP).compareTo(total.setScale(2, RoundingMode.HALF_UP)) != 0) {
            throw new TradeBook.TradeError("\u878d\u8d44\u989d\u5ea6\u52a0\u878d\u5238\u989d\u5ea6\u987b\u7b49\u4e8e\u8c03\u6574\u603b\u989d\u5ea6");
        }
        BigDecimal newFinance = num(c.get("1475")).add(finance), newShort = num(c.get("1485")).add(shortSell);
        if (newFinance.compareTo(num(c.get("1476"))) > 0 || newShort.compareTo(num(c.get("1486"))) > 0) {
            throw new TradeBook.TradeError("\u7533\u8bf7\u989d\u5ea6\u8d85\u51fa\u8303\u56f4");
        }
        c.put("1475", money(newFinance));
        c.put("1485", money(newShort));
        Map<String, String> row = TradeServer.row("1042", String.valueOf(nextSerial++), "1016", account, "1038", book.today,
                "1026", "3", "1475", c.get("1475"), "1485", c.get("1485"), "1876", money(total), "1043", "\u5df2\u751f\u6548");
        changes.add(row);
        return row;
    }

    public synchronized List<Map<String, String>> collateral(String account) {
        List<Map<String, String>> rows = TradeBook.filter(collateral, "1016", account);
        for (Map<String, String> h : rows) {
            Map<String, String> s = find(book.stocks, "1036", h.get("1036"));
            h.put("1037", s == null ? "" : s.get("1037"));
            h.put("1065", money(num(s == null ? h.get("1062") : s.get("1181")).multiply(num(h.get("1060")))));
        }
        return rows;
    }

    private Map<String, String> holding(String account, String code, String shareholder, boolean create) {
        Map<String, String> h = find(collateral, "1016", account, "1036", code, "1019", shareholder);
        if (h == null && create) {
            h = TradeServer.row("1016", account, "1036", code, "1019", shareholder, "1021", "", "1060", "0", "1061", "0", "1062", "0");
            collateral.add(h);
        }
        return h;
    }

    private void addShares(Map<String, String> h, long delta, boolean available) {
        h.put("1060", String.valueOf(num(h.get("1060")).longValue() + delta));
        if (available) {
            h.put("1061", String.valueOf(num(h.get("1061")).longValue() + delta));
        }
    }

    private Map<String, String> cash(String account) {
        return find(book.accounts, "1016", account);
    }

    /** Changes the account's cash and writes the cash ledger (12148). */
    private void addCash(String account, BigDecimal amount, String business, String code) {
        Map<String, String> a = cash(account);
        a.put("1079", money(num(a.get("1079")).add(amount)));
        ledger.add(TradeServer.row("1016", account, "1038", book.today, "1039", new SimpleDateFormat("HHmmss").format(new Date()),
                "1208", business, "1036", code, "1192", money(amount), "1079", a.get("1079")));
    }

    private Map<String, String> entrust(String account, Map<String, String> req) throws TradeBook.TradeError {
        creditOf(account);
        String type = req.getOrDefault("1026", "");
        if ("7".equals(type)) {
            String amount = req.getOrDefault("1041", "").isEmpty() ? req.getOrDefault("1040", "") : req.get("1041");
            BigDecimal paid = req.containsKey("1558") ? payInterest(account, num(amount), req.get("1558")) : repay(account, num(amount), true);
            return TradeServer.row("1042", String.valueOf(nextSerial++), "1208", "\u5b9e\u9645\u8fd8\u6b3e" + money(paid));
        }
        String code = req.getOrDefault("1036", "");
        Map<String, String> s = book.stock(code);
        long qty = num(req.get("1040")).longValue();
        if (qty <= 0) {
            throw new TradeBook.TradeError("\u59d4\u6258\u6570\u91cf\u9519\u8bef");
        }
        String shareholder = req.getOrDefault("1019", "");
        if ("6".equals(type)) { // stock repayment: collateral shares return the short contracts
            Map<String, String> h = holding(account, code, shareholder, false);
            if (h == null || num(h.get("1061")).longValue() < qty) {
                throw new TradeBook.TradeError("\u53ef\u7528\u80a1\u4efd\u4e0d\u8db3");
            }
            addShares(h, -(qty - returnShares(account, code, qty)), true);
            return TradeServer.row("1042", String.valueOf(nextSerial++));
        }
        BigDecimal price = "1".equals(req.get("1552")) || req.getOrDefault("1041", "").isEmpty() ? num(s.get("1181")) : num(req.get("1041"));
        BigDecimal amount = price.multiply(BigDecimal.valueOf(qty));
        if (price.signum() <= 0) {
            throw new TradeBook.TradeError("\u59d4\u6258\u4ef7\u683c\u9519\u8bef");
        }
        Map<String, String> lim = limits(account);
        Map<String, String> target = find(targets, "1036", code);
        switch (type) {
            case "0" -> {
                if (target == null) {
                    throw new TradeBook.TradeError(code + "\u4e0d\u662f\u878d\u8d44\u6807\u7684\u8bc1\u5238");
                }
                if (amount.compareTo(num(lim.get("1781"))) > 0) {
                    throw new TradeBook.TradeError("\u53ef\u7528\u878d\u8d44\u989d\u5ea6\u4e0d\u8db3");
                }
            }
            case "1" -> {
                if (target == null || num(target.get("1462")).longValue() < qty) {
                    throw new TradeBook.TradeError("\u53ef\u878d\u5238\u6570\u91cf\u4e0d\u8db3");
                }
                if (amount.compareTo(num(lim.get("1782"))) > 0) {
                    throw new TradeBook.TradeError("\u53ef\u7528\u878d\u5238\u989d\u5ea6\u4e0d\u8db3");
                }
                target.put("1462", String.valueOf(num(target.get("1462")).longValue() - qty));
            }
            case "2", "4" -> {
                if (amount.compareTo(num(book.funds(account).get("1078")).subtract(pending(account, "2")).subtract(pending(account, "4"))) > 0) {
                    throw new TradeBook.TradeError("\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3");
                }
            }
            case "3", "5" -> {
                Map<String, String> h = holding(account, code, shareholder, false);
                if (h == null || num(h.get("1061")).longValue() < qty) {
                    throw new TradeBook.TradeError("\u53ef\u5356\u80a1\u4efd\u4e0d\u8db3");
                }
                h.put("1061", String.valueOf(num(h.get("1061")).longValue() - qty));
            }
            default -> throw new TradeBook.TradeError("\u4e0d\u652f\u6301\u7684\u4fe1\u7528\u4ea4\u6613\u7c7b\u522b" + type);
        }
        Map<String, String> o = TradeServer.row("1042", String.valueOf(nextOrder++), "1016", account, "1038", book.today,
                "1039", new SimpleDateFormat("HHmmss").format(new Date()), "1036", code, "1037", s.get("1037"), "1026", type,
                "1041", money(price), "1040", String.valueOf(qty), "1047", "0", "1043", OPEN, "1019", shareholder,
                "1021", s.get("1021"), "1003", "0");
        orders.add(o);
        return TradeServer.row("1042", o.get("1042"));
    }

    /** Pays financing principal, oldest contract first, from the account's cash (when fromCash); returns what was paid. */
    public synchronized BigDecimal repay(String account, BigDecimal amount, boolean fromCash) throws TradeBook.TradeError {
        if (amount.signum() <= 0) {
            throw new TradeBook.TradeError("\u8fd8\u6b3e\u91d1\u989d\u9519\u8bef");
        }
        if (fromCash && amount.compareTo(num(book.funds(account).get("1078"))) > 0) {
            throw new TradeBook.TradeError("\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3");
        }
        BigDecimal left = amount;
        for (Map<String, String> c : owed(account, "0", null)) {
            BigDecimal pay = left.min(num(c.get("1830")));
            c.put("1830", money(num(c.get("1830")).subtract(pay)));
            if (pay.signum() > 0) {
                debtFlow("\u507f\u8fd8\u878d\u8d44", c, "1830", money(pay.negate()));
            }
            left = left.subtract(pay);
            if (num(c.get("1830")).signum() == 0 && num(c.get("1921")).signum() == 0) {
                c.put("1043", CLOSED);
            }
        }
        BigDecimal paid = amount.subtract(left);
        if (fromCash) {
            addCash(account, paid.negate(), "\u73b0\u91d1\u8fd8\u6b3e", "");
        }
        return paid;
    }

    /** Pays interest (kind 2), fees (1) or both (0) from cash; returns what was paid. */
    private BigDecimal payInterest(String account, BigDecimal amount, String kind) throws TradeBook.TradeError {
        if (amount.signum() <= 0 || amount.compareTo(num(book.funds(account).get("1078"))) > 0) {
            throw new TradeBook.TradeError("\u8fd8\u6b3e\u91d1\u989d\u9519\u8bef\u6216\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3");
        }
        BigDecimal left = amount;
        Map<String, String> c = creditOf(account);
        if (!"2".equals(kind)) { // fees
            BigDecimal pay = left.min(num(c.get("1988")));
            c.put("1988", money(num(c.get("1988")).subtract(pay)));
            left = left.subtract(pay);
        }
        if (!"1".equals(kind)) { // interest, oldest contract first
            for (Map<String, String> k : TradeBook.filter(contracts, "1016", account)) {
                Map<String, String> kept = find(contracts, "1911", k.get("1911"));
                BigDecimal pay = left.min(num(kept.get("1921")));
                kept.put("1921", money(num(kept.get("1921")).subtract(pay)));
                if (pay.signum() > 0) {
                    debtFlow("\u507f\u8fd8\u5229\u606f", kept, "1921", money(pay.negate()));
                }
                left = left.subtract(pay);
                if (num(kept.get("1921")).signum() == 0 && num(kept.get("1830")).signum() == 0 && num(kept.get("1060")).signum() == 0) {
                    kept.put("1043", CLOSED);
                }
            }
        }
        addCash(account, left.subtract(amount), "\u507f\u8fd8\u5229\u606f\u8d39\u7528", "");
        return amount.subtract(left);
    }

    /** Returns shares to the short contracts of the code, oldest first; the shares left over. */
    private long returnShares(String account, String code, long qty) {
        long left = qty;
        for (Map<String, String> c : owed(account, "1", code)) {
            long pay = Math.min(left, num(c.get("1060")).longValue());
            c.put("1060", String.valueOf(num(c.get("1060")).longValue() - pay));
            if (pay > 0) {
                debtFlow("\u507f\u8fd8\u878d\u5238", c, "1060", String.valueOf(-pay));
            }
            left -= pay;
            if (num(c.get("1060")).signum() == 0) {
                c.put("1043", CLOSED);
            }
        }
        return left;
    }

    private List<Map<String, String>> orders(String account, String from, String to, boolean openOnly) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : TradeBook.filter(orders, "1016", account)) {
            String d = o.get("1038");
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0 && (!openOnly || OPEN.equals(o.get("1043")))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Cancels an open credit order: releases the shares or lendable quantity it held. */
    public synchronized void cancel(String account, String number) throws TradeBook.TradeError {
        Map<String, String> o = find(orders, "1016", account, "1042", number);
        if (o == null || !OPEN.equals(o.get("1043"))) {
            throw new TradeBook.TradeError("\u59d4\u6258" + number + "\u4e0d\u5b58\u5728\u6216\u4e0d\u53ef\u64a4");
        }
        o.put("1043", CANCELLED);
        long qty = num(o.get("1040")).longValue();
        if ("3".equals(o.get("1026")) || "5".equals(o.get("1026"))) {
            Map<String, String> h = holding(account, o.get("1036"), o.get("1019"), false);
            h.put("1061", String.valueOf(num(h.get("1061")).longValue() + qty));
        } else if ("1".equals(o.get("1026"))) {
            Map<String, String> t = find(targets, "1036", o.get("1036"));
            t.put("1462", String.valueOf(num(t.get("1462")).longValue() + qty));
        }
    }

    /** Fills an open credit order at its price: debts, collateral and cash change by its type. */
    public synchronized void fill(String number) throws TradeBook.TradeError {
        Map<String, String> o = find(orders, "1042", number);
        if (o == null || !OPEN.equals(o.get("1043"))) {
            throw new TradeBook.TradeError("\u59d4\u6258" + number + "\u4e0d\u5b58\u5728\u6216\u4e0d\u53ef\u6210\u4ea4");
        }
        String account = o.get("1016"), type = o.get("1026");
        long qty = num(o.get("1040")).longValue();
        BigDecimal amount = num(o.get("1041")).multiply(BigDecimal.valueOf(qty));
        Map<String, String> h = holding(account, o.get("1036"), o.get("1019"), true);
        h.put("1021", o.get("1021"));
        switch (type) {
            case "0", "1" -> {
                Map<String, String> c = TradeServer.row("1911", "C" + nextContract, "1221", String.valueOf(nextContract++), "1016", account,
                        "1038", book.today, "1026", type, "1036", o.get("1036"), "1037", o.get("1037"), "1019", o.get("1019"),
                        "1021", o.get("1021"), "1040", String.valueOf(qty), "1041", o.get("1041"),
                        "1830", "0".equals(type) ? money(amount) : "0.00", "1060", "0".equals(type) ? "0" : String.valueOf(qty),
                        "1921", "0.00", "1043", OWED, "1621", plusDays(book.today, TERM));
                contracts.add(c);
                debtFlow("0".equals(type) ? "\u878d\u8d44\u4e70\u5165" : "\u878d\u5238\u5356\u51fa", c, "0".equals(type) ? "1830" : "1060",
                        "0".equals(type) ? c.get("1830") : c.get("1060"));
                if ("0".equals(type)) {
                    addShares(h, qty, true);
                }
            }
            case "2" -> {
                addCash(account, amount.negate(), "\u62c5\u4fdd\u54c1\u4e70\u5165", o.get("1036"));
                addShares(h, qty, true);
            }
            case "3" -> {
                addShares(h, -qty, false);
                addCash(account, amount, "\u62c5\u4fdd\u54c1\u5356\u51fa", o.get("1036"));
            }
            case "4" -> {
                addCash(account, amount.negate(), "\u4e70\u5238\u8fd8\u5238", o.get("1036"));
                addShares(h, returnShares(account, o.get("1036"), qty), true);
            }
            case "5" -> {
                addShares(h, -qty, false);
                addCash(account, amount.subtract(repay(account, amount, false)), "\u5356\u5238\u8fd8\u6b3e", o.get("1036"));
            }
            default -> {
            }
        }
        o.put("1047", String.valueOf(qty));
        o.put("1043", DONE);
    }
}
