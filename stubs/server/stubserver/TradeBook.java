/*
 * Stand-in for the broker's back office behind the trade server: the kept state of phones,
 * accounts, cash, holdings, orders and fills, loaded from stubs/data/trade/*.txt (tab-separated;
 * the first line names the trade field of each column, "#" lines are comments, a date "today"
 * or "today-N" means that day or N days before). Field numbers as the app reads them: 1016 fund account,
 * 1019 shareholder account, 1021 market type, 1026 0 buy / 1 sell, 1036 code, 1037 name, 1038
 * date, 1039 time, 1040 quantity, 1041 price, 1042 contract number, 1043 status, 1046 deal number,
 * 1047 dealt quantity, 1048 deal price, 1060 stock balance, 1061 available, 1062 cost price,
 * 1078 available cash, 1079 cash balance, 1087 withdrawable, 1064 profit, 1065 total assets.
 * An order freezes cash (buy) or stock (sell), a warrant exercise (1026 "12") both; a cancel releases them and takes the order off the
 * cancellable list. A reverse-repo lending (1026 "1" of a repo code, 204xxx/1318xx) freezes 100 yuan of cash a unit, in tens
 * of units; a structured-fund split (1026 "70") or merge ("71") of a parent code turns parent shares into equal child shares
 * (stock rows whose 6111 names the parent) or back, done at once. f<function>.txt files hold the rows of other queries (filtered by 1016 when
 * they have that column).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TradeBook {
    /** A rejected request: the message goes back as the reply's error text. */
    public static final class TradeError extends Exception {
        public TradeError(String message) {
            super(message);
        }
    }

    public final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    final File dir;
    final List<Map<String, String>> phones, accounts, shareholders, stocks, holdings, orders, fills;
    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private int nextOrder = 100001;
    private int nextDeal = 500001;

    public TradeBook(File dir) throws IOException {
        this.dir = dir;
        phones = load("phones.txt");
        accounts = load("accounts.txt");
        shareholders = load("shareholders.txt");
        stocks = load("stocks.txt");
        holdings = load("holdings.txt");
        orders = load("orders.txt");
        fills = load("fills.txt");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().matches("f\\d+\\.txt")) {
                    tables.put(f.getName().replaceAll("\\D", ""), load(f.getName()));
                }
            }
        }
        for (Map<String, String> o : orders) {
            nextOrder = Math.max(nextOrder, Integer.parseInt(o.get("1042")) + 1);
        }
    }

    List<Map<String, String>> load(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        File f = new File(dir, name);
        if (!f.exists()) {
            return rows;
        }
        String[] keys = null;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (keys == null) {
                keys = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) {
                String v = i < cells.length ? cells[i] : "";
                row.put(keys[i], v.matches("today(-\\d+)?") ? daysAgo(v.length() > 5 ? Integer.parseInt(v.substring(6)) : 0) : v);
            }
            rows.add(row);
        }
        return rows;
    }

    /** yyyyMMdd of the day n days before today. */
    static String daysAgo(int n) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - n * 86400000L));
    }

    static Map<String, String> find(List<Map<String, String>> rows, String... keyValues) {
        for (Map<String, String> row : rows) {
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                match &= keyValues[i + 1].equals(row.get(keyValues[i]));
            }
            if (match) {
                return row;
            }
        }
        return null;
    }

    static List<Map<String, String>> filter(List<Map<String, String>> rows, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (!row.containsKey(key) || value.equals(row.get(key))) {
                out.add(new LinkedHashMap<>(row));
            }
        }
        return out;
    }

    /** The account's rows dated (1038) today when today is set, else in the request's 1022..1023. */
    List<Map<String, String>> dated(List<Map<String, String>> rows, String account, boolean today, Map<String, String> req) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : filter(rows, "1016", account)) {
            String day = row.get("1038");
            if (today ? day.equals(this.today)
                    : day.compareTo(req.getOrDefault("1022", "")) >= 0 && day.compareTo(req.getOrDefault("1023", day)) <= 0) {
                out.add(row);
            }
        }
        return out;
    }

    static BigDecimal num(String s) {
        return s == null || s.isBlank() ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The communication password of the phone, null when it is not registered. */
    public synchronized String phonePassword(String phone) {
        Map<String, String> p = find(phones, "2002", phone);
        return p == null ? null : p.get("2007");
    }

    /** Registers a phone (13028): the password it is given, as the SMS would carry it. */
    public synchronized String registerPhone(String phone) {
        String pwd = phonePassword(phone);
        if (pwd == null) {
            pwd = String.valueOf(100000 + new java.util.Random().nextInt(900000));
            Map<String, String> p = new LinkedHashMap<>();
            p.put("2002", phone);
            p.put("2007", pwd);
            phones.add(p);
        }
        return pwd;
    }

    /** Checks the account's password; the account row on success. */
    public synchronized Map<String, String> login(String account, String password) throws TradeError {
        Map<String, String> a = find(accounts, "1016", account);
        if (a == null) {
            throw new TradeError("\u5ba2\u6237\u53f7\u4e0d\u5b58\u5728");
        }
        if (!a.get("1208").equals(password)) {
            throw new TradeError("\u4ea4\u6613\u5bc6\u7801\u9519\u8bef");
        }
        return a;
    }

    /** Changes a password field of the account after checking the old one (null: not checked). */
    public synchronized void changePassword(String account, String field, String oldPassword, String newPassword) throws TradeError {
        Map<String, String> a = find(accounts, "1016", account);
        if (a == null || oldPassword != null && !oldPassword.equals(a.getOrDefault(field, ""))) {
            throw new TradeError("\u539f\u5bc6\u7801\u9519\u8bef");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            throw new TradeError("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
        }
        a.put(field, newPassword);
    }

    /** Changes the communication password of the phone after checking the old one. */
    public synchronized void changePhonePassword(String phone, String oldPassword, String newPassword) throws TradeError {
        Map<String, String> p = find(phones, "2002", phone);
        if (p == null || !p.get("2007").equals(oldPassword)) {
            throw new TradeError("\u539f\u5bc6\u7801\u9519\u8bef");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            throw new TradeError("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
        }
        p.put("2007", newPassword);
    }

    /** A copy of the fund account's row. */
    public synchronized Map<String, String> account(String account) {
        return new LinkedHashMap<>(find(accounts, "1016", account));
    }

    public synchronized List<Map<String, String>> shareholders(String account) {
        return filter(shareholders, "1016", account);
    }

    public synchronized Map<String, String> stock(String code) throws TradeError {
        Map<String, String> s = find(stocks, "1036", code);
        if (s == null) {
            throw new TradeError("\u8bc1\u5238\u4ee3\u7801" + code + "\u4e0d\u5b58\u5728");
        }
        return new LinkedHashMap<>(s);
    }

    /** Cash frozen by the account's open buy orders. */
    private BigDecimal frozen(String account) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> o : orders) {
            if (account.equals(o.get("1016")) && ("0".equals(o.get("1026")) || "12".equals(o.get("1026"))) && isOpen(o)) {
                sum = sum.add(num(o.get("1041")).multiply(num(o.get("1040")).subtract(num(o.get("1047")))));
            } else if (account.equals(o.get("1016")) && isRepo(o.get("1036")) && isOpen(o)) {
                sum = sum.add(REPO_UNIT.multiply(num(o.get("1040")).subtract(num(o.get("1047")))));
            }
        }
        return sum;
    }

    /** Cash lent per unit of a reverse repo. */
    static final BigDecimal REPO_UNIT = BigDecimal.valueOf(100);

    /** Exchange reverse-repo codes: Shanghai 204xxx, Shenzhen 1318xx. */
    static boolean isRepo(String code) {
        return code != null && (code.startsWith("204") || code.startsWith("1318"));
    }

    /** The child (A/B share) codes of a structured parent fund: stock rows whose 6111 names it. */
    private List<String> children(String parent) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> s : stocks) {
            if (parent.equals(s.get("6111")) && !parent.equals(s.get("1036"))) {
                out.add(s.get("1036"));
            }
        }
        return out;
    }

    /** Available quantity of the account's holding (0 when none). */
    private long available(String account, String code, String shareholder) {
        Map<String, String> h = find(holdings, "1016", account, "1036", code, "1019", shareholder);
        return h == null ? 0 : num(h.get("1061")).longValue();
    }

    /** Adds qty (negative: takes) to the balance and available quantity of a holding, made when missing. */
    private void move(String account, String code, String shareholder, String market, long qty) {
        Map<String, String> h = find(holdings, "1016", account, "1036", code, "1019", shareholder);
        if (h == null) {
            h = new LinkedHashMap<>();
            h.put("1016", account);
            h.put("1036", code);
            h.put("1019", shareholder);
            h.put("1021", market);
            h.put("1060", "0");
            h.put("1061", "0");
            h.put("1062", find(stocks, "1036", code).get("1181"));
            holdings.add(h);
        }
        h.put("1060", String.valueOf(num(h.get("1060")).longValue() + qty));
        h.put("1061", String.valueOf(num(h.get("1061")).longValue() + qty));
    }

    static boolean isOpen(Map<String, String> o) {
        return "\u672a\u6210\u4ea4".equals(o.get("1043"));
    }

    /** Funds (11104): one row in yuan. */
    public synchronized Map<String, String> funds(String account) {
        Map<String, String> a = find(accounts, "1016", account);
        BigDecimal cash = num(a.get("1079"));
        BigDecimal available = cash.subtract(frozen(account));
        BigDecimal value = BigDecimal.ZERO, profit = BigDecimal.ZERO;
        for (Map<String, String> h : holdings(account)) {
            value = value.add(num(h.get("1065")));
            profit = profit.add(num(h.get("1064")));
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("1028", "0");
        row.put("1415", "1");
        row.put("1079", money(cash));
        row.put("1078", money(available));
        row.put("1087", money(available));
        row.put("1060", money(value));
        row.put("1064", money(profit));
        row.put("1065", money(cash.add(value)));
        return row;
    }

    /** Holdings (11146) with name, last price, market value and profit. */
    public synchronized List<Map<String, String>> holdings(String account) {
        List<Map<String, String>> rows = filter(holdings, "1016", account);
        for (Map<String, String> h : rows) {
            Map<String, String> s = find(stocks, "1036", h.get("1036"));
            BigDecimal last = s == null ? num(h.get("1062")) : num(s.get("1181"));
            BigDecimal qty = num(h.get("1060"));
            h.put("1037", s == null ? "" : s.get("1037"));
            h.put("1181", money(last));
            h.put("1065", money(last.multiply(qty)));
            h.put("1064", money(last.subtract(num(h.get("1062"))).multiply(qty)));
        }
        return rows;
    }

    /** Largest quantity (11110): buy by available cash in lots of 100, sell by available stock. */
    public synchronized String maxQuantity(String account, String side, String code, String shareholder, String price) throws TradeError {
        Map<String, String> s = stock(code);
        if ("1".equals(side) && isRepo(code)) { // reverse-repo lending: the available cash in tens of units
            long units = num(funds(account).get("1078")).divide(REPO_UNIT, 0, RoundingMode.DOWN).longValue();
            return String.valueOf(units - units % 10);
        }
        if ("1".equals(side) || "12".equals(side) || "70".equals(side)) { // sell, warrant exercise, split: the holding
            return String.valueOf(available(account, code, shareholder));
        }
        if ("71".equals(side)) { // merge: parent shares that the available child shares make
            List<String> kids = children(code);
            long most = kids.isEmpty() ? 0 : Long.MAX_VALUE;
            for (String kid : kids) {
                most = Math.min(most, available(account, kid, shareholder));
            }
            return String.valueOf(most * kids.size());
        }
        BigDecimal p = price == null || price.isBlank() ? num(s.get("1181")) : num(price);
        if (p.signum() <= 0) {
            throw new TradeError("\u59d4\u6258\u4ef7\u683c\u9519\u8bef");
        }
        BigDecimal available = num(funds(account).get("1078"));
        return available.divide(p.multiply(BigDecimal.valueOf(100)), 0, RoundingMode.DOWN).multiply(BigDecimal.valueOf(100)).toPlainString();
    }

    /** Places an order (11116); returns its contract number. */
    public synchronized String order(String account, String side, String market, String shareholder, String code,
            String price, String quantity, boolean marketPrice) throws TradeError {
        Map<String, String> s = stock(code);
        if (find(shareholders, "1016", account, "1019", shareholder) == null) {
            throw new TradeError("\u80a1\u4e1c\u8d26\u53f7" + shareholder + "\u4e0d\u5c5e\u4e8e\u8be5\u5ba2\u6237");
        }
        BigDecimal p = marketPrice ? num(s.get("1181")) : num(price);
        long qty;
        try {
            qty = Long.parseLong(quantity.trim());
        } catch (NumberFormatException e) {
            qty = 0;
        }
        boolean splitOrMerge = "70".equals(side) || "71".equals(side);
        if (p.signum() <= 0 && !splitOrMerge) {
            throw new TradeError("\u59d4\u6258\u4ef7\u683c\u9519\u8bef");
        }
        if (qty <= 0) {
            throw new TradeError("\u59d4\u6258\u6570\u91cf\u9519\u8bef");
        }
        if ("12".equals(side)) { // warrant exercise: pays price x quantity, gives up the warrants
            if (p.multiply(BigDecimal.valueOf(qty)).compareTo(num(funds(account).get("1078"))) > 0) {
                throw new TradeError("\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3");
            }
            Map<String, String> h = find(holdings, "1016", account, "1036", code, "1019", shareholder);
            if (h == null || num(h.get("1061")).longValue() < qty) {
                throw new TradeError("\u53ef\u884c\u6743\u6570\u91cf\u4e0d\u8db3");
            }
            h.put("1061", String.valueOf(num(h.get("1061")).longValue() - qty));
        } else if ("0".equals(side)) {
            if (qty % 100 != 0) {
                throw new TradeError("\u4e70\u5165\u6570\u91cf\u987b\u4e3a100\u80a1\u7684\u6574\u6570\u500d");
            }
            if (p.multiply(BigDecimal.valueOf(qty)).compareTo(num(funds(account).get("1078"))) > 0) {
                throw new TradeError("\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3");
            }
        } else if (splitOrMerge) {
            splitOrMerge(account, code, shareholder, s.get("1021"), qty, "70".equals(side));
        } else if ("1".equals(side) && isRepo(code)) { // reverse repo: lends the cash
            if (qty % 10 != 0) {
                throw new TradeError("\u501f\u51fa\u6570\u91cf\u987b\u4e3a10\u5f20(1000\u5143)\u7684\u6574\u6570\u500d");
            }
            if (REPO_UNIT.multiply(BigDecimal.valueOf(qty)).compareTo(num(funds(account).get("1078"))) > 0) {
                throw new TradeError("\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3");
            }
        } else {
            Map<String, String> h = find(holdings, "1016", account, "1036", code, "1019", shareholder);
            if (h == null || num(h.get("1061")).longValue() < qty) {
                throw new TradeError("\u53ef\u5356\u80a1\u4efd\u4e0d\u8db3");
            }
            h.put("1061", String.valueOf(num(h.get("1061")).longValue() - qty));
        }
        Map<String, String> o = new LinkedHashMap<>();
        o.put("1042", String.valueOf(nextOrder++));
        o.put("1016", account);
        o.put("1038", today);
        o.put("1039", new SimpleDateFormat("HHmmss").format(new Date()));
        o.put("1036", code);
        o.put("1037", s.get("1037"));
        o.put("1026", side);
        o.put("1041", money(p));
        o.put("1040", String.valueOf(qty));
        o.put("1047", "0");
        o.put("1043", splitOrMerge ? "\u5df2\u6210" : "\u672a\u6210\u4ea4");
        o.put("1019", shareholder);
        o.put("1021", market == null || market.isEmpty() ? s.get("1021") : market);
        o.put("1003", "0");
        orders.add(o);
        return o.get("1042");
    }

    /** Split: parent shares become equal child shares; merge: equal child shares become parent shares. */
    private void splitOrMerge(String account, String parent, String shareholder, String market, long qty, boolean split) throws TradeError {
        List<String> kids = children(parent);
        if (kids.isEmpty()) {
            throw new TradeError(parent + "\u4e0d\u662f\u5206\u7ea7\u57fa\u91d1\u6bcd\u57fa\u91d1\u4ee3\u7801");
        }
        if (qty % kids.size() != 0) {
            throw new TradeError("\u4efd\u989d\u987b\u4e3a" + kids.size() + "\u7684\u6574\u6570\u500d");
        }
        long each = qty / kids.size();
        if (split ? available(account, parent, shareholder) < qty : Long.parseLong(maxQuantity(account, "71", parent, shareholder, null)) < qty) {
            throw new TradeError(split ? "\u53ef\u5206\u62c6\u4efd\u989d\u4e0d\u8db3" : "\u53ef\u5408\u5e76\u4efd\u989d\u4e0d\u8db3");
        }
        move(account, parent, shareholder, market, split ? -qty : qty);
        for (String kid : kids) {
            move(account, kid, shareholder, market, split ? each : -each);
        }
    }

    /** Cancels an open order (11114): releases what it froze. */
    public synchronized void cancel(String account, String contract) throws TradeError {
        Map<String, String> o = find(orders, "1016", account, "1042", contract);
        if (o == null || !isOpen(o)) {
            throw new TradeError("\u59d4\u6258" + contract + "\u4e0d\u5b58\u5728\u6216\u4e0d\u53ef\u64a4");
        }
        o.put("1043", "\u5df2\u64a4");
        if (!"0".equals(o.get("1026")) && !isRepo(o.get("1036"))) {
            Map<String, String> h = find(holdings, "1016", account, "1036", o.get("1036"), "1019", o.get("1019"));
            long rest = num(o.get("1040")).longValue() - num(o.get("1047")).longValue();
            h.put("1061", String.valueOf(num(h.get("1061")).longValue() + rest));
        }
    }

    /** Fills an open order at its price: cash, holdings and fills change. */
    public synchronized void fill(String contract) throws TradeError {
        fill(contract, null);
    }

    /** Fills an open order at the price (null: the order's own). */
    synchronized void fill(String contract, String price) throws TradeError {
        Map<String, String> o = find(orders, "1042", contract);
        if (o == null || !isOpen(o) || "12".equals(o.get("1026"))) {
            throw new TradeError("\u59d4\u6258" + contract + "\u4e0d\u5b58\u5728\u6216\u4e0d\u53ef\u6210\u4ea4");
        }
        String account = o.get("1016");
        long qty = num(o.get("1040")).longValue();
        String at = price == null ? o.get("1041") : price;
        BigDecimal amount = num(at).multiply(BigDecimal.valueOf(qty));
        Map<String, String> a = find(accounts, "1016", account);
        Map<String, String> h = find(holdings, "1016", account, "1036", o.get("1036"), "1019", o.get("1019"));
        boolean buy = "0".equals(o.get("1026"));
        if (h == null) {
            h = new LinkedHashMap<>();
            for (String k : new String[] {"1016", "1036", "1019", "1021"}) {
                h.put(k, o.get(k));
            }
            h.put("1060", "0");
            h.put("1061", "0");
            h.put("1062", at);
            holdings.add(h);
        }
        long balance = num(h.get("1060")).longValue();
        if (buy) {
            BigDecimal cost = num(h.get("1062")).multiply(BigDecimal.valueOf(balance)).add(amount);
            h.put("1062", money(cost.divide(BigDecimal.valueOf(balance + qty), 4, RoundingMode.HALF_UP)));
        }
        h.put("1060", String.valueOf(buy ? balance + qty : balance - qty));
        a.put("1079", money(buy ? num(a.get("1079")).subtract(amount) : num(a.get("1079")).add(amount)));
        o.put("1047", String.valueOf(qty));
        o.put("1043", "\u5df2\u6210");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("1046", String.valueOf(nextDeal++));
        for (String k : new String[] {"1042", "1016", "1038", "1039", "1036", "1037", "1026", "1019", "1021"}) {
            f.put(k, o.get(k));
        }
        f.put("1048", at);
        f.put("1047", String.valueOf(qty));
        fills.add(f);
    }

    /** Orders of the account: all of the day range, or only the open ones. */
    public synchronized List<Map<String, String>> orders(String account, String from, String to, boolean openOnly) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> o : filter(orders, "1016", account)) {
            if (inRange(o, from, to) && (!openOnly || isOpen(o))) {
                out.add(o);
            }
        }
        return out;
    }

    public synchronized List<Map<String, String>> fills(String account, String from, String to) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> f : filter(fills, "1016", account)) {
            if (inRange(f, from, to)) {
                out.add(f);
            }
        }
        return out;
    }

    private static boolean inRange(Map<String, String> row, String from, String to) {
        String d = row.getOrDefault("1038", "");
        return d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
    }

    /** Rows of a query function kept in f<function>.txt; null when the book has no such table. */
    public synchronized List<Map<String, String>> table(String function, String account) {
        return table(function, account, Map.of());
    }

    /**
     * Rows of f<function>.txt of the account whose columns equal the request's non-empty fields of
     * the same key (e.g. 12362's risk level 1322); null when the book has no such table.
     */
    public synchronized List<Map<String, String>> table(String function, String account, Map<String, String> request) {
        List<Map<String, String>> rows = tables.get(function);
        if (rows == null) {
            return null;
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : filter(rows, "1016", account)) {
            boolean match = true;
            for (Map.Entry<String, String> e : request.entrySet()) {
                if (!e.getKey().equals("1016") && !e.getValue().isEmpty() && row.containsKey(e.getKey())) {
                    match &= e.getValue().equals(row.get(e.getKey()));
                }
            }
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    /** Signed agreements and opened permissions: account|permission|shareholder account. */
    final java.util.Set<String> signed = new java.util.HashSet<>();

    public synchronized boolean isSigned(String account, String permission, String shareholder) {
        return signed.contains(account + "|" + permission + "|" + shareholder);
    }

    /** Signs (open) or withdraws a permission for the shareholder account. */
    public synchronized void sign(String account, String permission, String shareholder, boolean open) throws TradeError {
        if (open == isSigned(account, permission, shareholder)) {
            throw new TradeError(open ? "\u5df2\u5f00\u901a\uff0c\u65e0\u9700\u91cd\u590d\u7b7e\u7f72" : "\u5c1a\u672a\u5f00\u901a");
        }
        if (open) {
            signed.add(account + "|" + permission + "|" + shareholder);
        } else {
            signed.remove(account + "|" + permission + "|" + shareholder);
        }
    }

    /** Adds a row to a kept table (signed agreements, reserved info ...). */
    public synchronized void addRow(String function, Map<String, String> row) {
        tables.computeIfAbsent(function, k -> new ArrayList<>()).add(row);
    }

    /** What coded fields of query replies mean as the app's screens show them (names.txt), loaded when first asked. */
    private List<Map<String, String>> names;

    /**
     * Replaces in rows (the reply of function f) each coded field that names.txt names for f by what the code means
     * (a named copy of the row goes out; the kept rows keep their codes).
     */
    public synchronized void name(String function, List<Map<String, String>> rows) {
        try {
            names = names == null ? load("names.txt") : names;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        for (Map<String, String> n : names) {
            if (!java.util.Arrays.asList(n.get("functions").split(",")).contains(function)) {
                continue;
            }
            for (int i = 0; i < rows.size(); i++) {
                String code = rows.get(i).get(n.get("field"));
                for (String pair : n.get("names").split(",")) {
                    if (pair.startsWith(code + "=")) {
                        Map<String, String> named = new LinkedHashMap<>(rows.get(i));
                        named.put(n.get("field"), pair.substring(code.length() + 1));
                        rows.set(i, named);
                    }
                }
            }
        }
    }
}
