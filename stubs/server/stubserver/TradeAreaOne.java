/*
 * Part of the trade-server stand-in: trade areas part one (suitability, agreed repurchase, bank
 * transfers, cash-bao, CDR permissions, e-contracts, funds, HK connect). Kept state loaded from
 * stubs/data/trade/area1/*.txt (TradeBook's format), loaded again whenever the server's book is
 * (TradeServer.reset). Transfers (12094) move money between the customer's own accounts, the
 * questionnaire (12186) sets the risk level that 12282 reads, e-contract cancels (12442/12348)
 * change the contract, CDR opens (12380) sign the permission, cash-bao one-key signing (12962)
 * signs the items that 12796 reads, the e-sign of the elastic contract that 12382 lists (12378) agrees it (6041) and, as for the
 * post-login agreements of f12376, keeps the signing (12382 kind 5), quick cash (12888) moves a signed product's balance (12124 1026 76) into
 * the account's cash, LOF orders (12896) deal at once at the fund's net value (12914/12920 list the deals), the pre-trade suitability check (22012 query, 22014 SMS code when the request
 * asks for one, 22010 submit) issues the record 6225 that an order or a sign (12296) carries, HK connect orders (12650) are
 * the book's orders of the HK accounts on the HK stocks of hkstocks.txt (holdings.txt: their holdings), dealt at once at the
 * stock's last price when their price reaches it (12652 cancels the others, 12656/12774/12776 list), cash-bao purchases
 * (22030) pay the account's cash into a signed product's balance, and f<function>.txt tables answer
 * the other queries of these screens.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TradeAreaOne implements TradeFunctions {
    public static final TradeAreaOne STATE = new TradeAreaOne();
    private TradeBook book;
    private TradeBook files;
    private List<Map<String, String>> transfers, contracts, levels, votes, cashbao, reservations, lof, lofDeals, signs, products, assessments;
    /** Account -> SMS code sent (22014), and the suitability records that 22010 issued (6225 -> product). */
    private final Map<String, String> smsSent = new LinkedHashMap<>(), smsPassed = new LinkedHashMap<>(), checks = new LinkedHashMap<>();
    /** Account -> questionnaire result (1322 level, 1336 type, 1351 score, 1337 expiry, 1393 state). */
    private final Map<String, Map<String, String>> risk = new LinkedHashMap<>();

    /** Loads the state again when the server's book is a new one (its funds, HK stocks, HK accounts and holdings join the book). */
    public synchronized void load(TradeBook current) {
        if (current == book) {
            return;
        }
        try {
            files = new TradeBook(new File(current.dir, "area1"));
            transfers = files.load("transfers.txt");
            contracts = files.load("contracts.txt");
            levels = files.load("levels.txt");
            assessments = files.load("assessments.txt");
            for (Map<String, String> h : files.load("shareholders.txt")) { // HK connect and 沪B accounts
                if (TradeBook.find(current.shareholders, "1019", h.get("1019")) == null) {
                    current.shareholders.add(h);
                }
            }
            current.holdings.addAll(files.load("holdings.txt")); // the HK connect accounts' holdings
            votes = new ArrayList<>();
            lof = new ArrayList<>();
            lofDeals = new ArrayList<>();
            current.stocks.addAll(files.load("stocks.txt"));
            current.stocks.addAll(files.load("hkstocks.txt"));
            cashbao = files.load("cashbao.txt");
            signs = files.load("cashbaosign.txt");
            products = files.load("suitability.txt");
            reservations = new ArrayList<>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        risk.clear();
        smsSent.clear();
        smsPassed.clear();
        checks.clear();
        book = current;
    }

    @Override
    public synchronized boolean answer(TradeBook book, String account, String f, Map<String, String> req,
            List<Map<String, String>> rows) throws TradeBook.TradeError {
        load(book);
        switch (f) {
            case "12092": // own accounts; the login account's available cash is the book's
                for (Map<String, String> a : files.table("12092", account)) {
                    if (account.equals(a.get("1017"))) {
                        a.put("1415", book.funds(account).get("1078"));
                    }
                    a.put("1078", a.get("1415")); // shown as the available amount
                    rows.add(a);
                }
                return true;
            case "12094":
                transfer(account, req);
                rows.add(TradeServer.row("1208", "\u8d44\u91d1\u8c03\u62e8\u6210\u529f"));
                return true;
            case "12664": // HK connect votes declared
                rows.addAll(TradeBook.filter(votes, "1016", account));
                return true;
            case "12124": { // LOF limits: 1462 upper limit, 1078 cash (purchase 74, subscription 73) or fund shares (redemption 75)
                if ("76".equals(req.get("1026"))) { // cash-bao quick cash: 1462 what the signed products hold
                    BigDecimal held = BigDecimal.ZERO;
                    for (Map<String, String> p : signed(account)) {
                        held = held.add(TradeBook.num(p.get("1462")));
                    }
                    rows.add(TradeServer.row("1462", TradeBook.money(held)));
                    return true;
                }
                Map<String, String> fund = book.stock(req.getOrDefault("1036", ""));
                Map<String, String> h = TradeBook.find(book.holdings, "1016", account, "1036", fund.get("1036"));
                String can = "75".equals(req.get("1026")) ? (h == null ? "0" : h.get("1061")) : book.funds(account).get("1078");
                rows.add(TradeServer.row("1462", fund.getOrDefault("1462", ""), "1078", can));
                return true;
            }
            case "12896": // LOF purchase (1026 2) / subscription (1) of the amount 1040, or redemption (3) of 1040 shares
                rows.add(TradeServer.row("1042", lofEntrust(account, req)));
                return true;
            case "12912": // LOF orders
                rows.addAll(TradeBook.filter(lof, "1016", account));
                return true;
            case "12914": // LOF deals of today, of 1022-1023 (12920)
            case "12920":
                rows.addAll(book.dated(lofDeals, account, f.equals("12914"), req));
                return true;
            case "12294": // cash-bao products, signed or not
                rows.addAll(TradeBook.filter(cashbao, "1016", account));
                return true;
            case "12318": // the signed ones, with the cash available to reserve
            case "12300":
                for (Map<String, String> p : TradeBook.filter(cashbao, "1016", account)) {
                    if ("1".equals(p.get("1026"))) {
                        p.put("1078", book.funds(account).get("1078"));
                        rows.add(p);
                    }
                }
                return true;
            case "12296": { // signs the product 1090 and sets the amount 1737 kept out of it
                Map<String, String> p = product(account, req);
                BigDecimal keep = amount(req.get("1737"), true);
                if (req.containsKey("6225") && !(account + "," + p.get("1090")).equals(checks.get(req.get("6225")))) {
                    throw new TradeBook.TradeError("\u9002\u5f53\u6027\u8bb0\u5f55\u65e0\u6548");
                }
                p.put("1026", "1");
                p.put("1737", TradeBook.money(keep));
                rows.add(TradeServer.row("1208", "\u73b0\u91d1\u5b9d\u7b7e\u7ea6\u6210\u529f"));
                return true;
            }
            case "22030": { // cash-bao purchase: 1044 of the account's cash into the signed product 6002 of company 6003
                Map<String, String> p = product(account, TradeServer.row("1090", req.getOrDefault("6002", "")));
                BigDecimal sum = amount(req.get("1044"), false);
                if (!"1".equals(p.get("1026")) || !p.get("1115").equals(req.get("6003"))) {
                    throw new TradeBook.TradeError("\u5c1a\u672a\u7b7e\u7ea6\u73b0\u91d1\u5b9d");
                }
                if (req.containsKey("6225") && !(account + "," + p.get("1090")).equals(checks.get(req.get("6225")))) {
                    throw new TradeBook.TradeError("\u9002\u5f53\u6027\u8bb0\u5f55\u65e0\u6548");
                }
                if (sum.compareTo(TradeBook.num(book.funds(account).get("1078"))) > 0) {
                    throw new TradeBook.TradeError("\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3");
                }
                move(account, TradeServer.row("1017", account), sum.negate());
                p.put("1462", TradeBook.money(TradeBook.num(p.get("1462")).add(sum)));
                rows.add(TradeServer.row("1208", "\u73b0\u91d1\u5b9d\u8d2d\u4e70\u6210\u529f"));
                return true;
            }
            case "12312": { // reserves a withdrawal of 1192 on the date 1287 from a signed product
                Map<String, String> p = product(account, req);
                if (!"1".equals(p.get("1026"))) {
                    throw new TradeBook.TradeError("\u5c1a\u672a\u7b7e\u7ea6\u73b0\u91d1\u5b9d");
                }
                BigDecimal sum = amount(req.get("1192"), false);
                String date = req.getOrDefault("1287", "");
                if (date.compareTo(book.today) <= 0) {
                    throw new TradeBook.TradeError("\u9884\u7ea6\u65e5\u671f\u987b\u665a\u4e8e\u4eca\u5929");
                }
                Map<String, String> r = TradeServer.row("1016", account, "1042", "YY" + (reservations.size() + 1), "1090", p.get("1090"),
                        "1091", p.get("1091"), "1192", TradeBook.money(sum), "1287", date, "1038", book.today, "1043", "\u5df2\u9884\u7ea6");
                reservations.add(r);
                rows.add(TradeServer.row("1208", "\u9884\u7ea6\u53d6\u6b3e\u6210\u529f", "1042", r.get("1042")));
                return true;
            }
            case "12310": // the signed products quick cash takes from (1115 company, 1090 code)
                rows.addAll(signed(account));
                return true;
            case "12888": { // quick cash: 1040 from the signed product 1090 of company 1115 into the account's cash at once
                Map<String, String> p = product(account, req);
                BigDecimal sum = amount(req.get("1040"), false);
                if (!"1".equals(p.get("1026")) || !p.get("1115").equals(req.get("1115"))) {
                    throw new TradeBook.TradeError("\u5c1a\u672a\u7b7e\u7ea6\u73b0\u91d1\u5b9d");
                }
                if (sum.compareTo(TradeBook.num(p.get("1462"))) > 0) {
                    throw new TradeBook.TradeError("\u53ef\u53d6\u91d1\u989d\u4e0d\u8db3");
                }
                p.put("1462", TradeBook.money(TradeBook.num(p.get("1462")).subtract(sum)));
                move(account, TradeServer.row("1017", account), sum);
                rows.add(TradeServer.row("1208", "\u5feb\u901f\u53d6\u73b0\u6210\u529f"));
                return true;
            }
            case "12796": { // cash-bao sign state; 6156: the risk assessment is done
                Map<String, String> s = new LinkedHashMap<>(signState(account));
                s.put("6156", risk.containsKey(account) ? "1" : "0");
                rows.add(s);
                return true;
            }
            case "12382": // kind 1, the elastic contract, as the e-sign screen reads it (eSignDocuments); kind 5 the signings (12378)
                rows.addAll("1".equals(req.get("1026")) ? eSignDocuments(account, req) : book.table(f, account, req));
                return true;
            case "12378": { // e-sign of the document 1868: the elastic contract (6041) or its confirmation letter (6154) is agreed, or a post-login agreement (f12376); kept as a 12382 kind-5 row
                String code = req.getOrDefault("1868", "");
                Map<String, String> d = TradeBook.find(book.table("12382", account), "1864", code);
                boolean cashBao = d != null && d.get("1026").matches("[01]");
                if (!cashBao && (d = TradeBook.find(book.table("12376", account), "1864", code)) == null) {
                    throw new TradeBook.TradeError("\u65e0\u6b64\u534f\u8bae");
                }
                if (cashBao) {
                    signState(account).put("1".equals(d.get("1026")) ? "6041" : "6154", "1");
                }
                book.addRow("12382", TradeServer.row("1016", account, "1026", "5", "1864", code, "1867", d.get("1867"), "1863", "1", "1038", book.today));
                rows.add(TradeServer.row("1208", "\u7b7e\u7f72\u6210\u529f"));
                return true;
            }
            case "12962": { // one-key sign: 6155 flags (contract, TA, confirmation, reserve) sign those items, 1737 the reserve
                Map<String, String> s = signState(account);
                String tag = req.getOrDefault("6155", "");
                if (!s.get("1090").equals(req.get("1090")) || !tag.matches("[01]{4}") || !tag.contains("1")) {
                    throw new TradeBook.TradeError("\u65e0\u53ef\u7b7e\u7ea6\u7684\u9879\u76ee");
                }
                String keep = tag.charAt(3) == '1' ? TradeBook.money(amount(req.get("1737"), true)) : s.get("1737");
                String[] keys = {"6041", "1863", "6154", "1946"};
                for (int i = 0; i < keys.length; i++) {
                    if (tag.charAt(i) == '1') {
                        s.put(keys[i], "1");
                    }
                }
                s.put("1737", keep);
                rows.add(TradeServer.row("1208", "\u4e00\u952e\u7b7e\u7ea6\u6210\u529f"));
                return true;
            }
            case "22012": { // pre-trade suitability of the product 1036 for the customer's risk level
                String code = req.getOrDefault("1036", "");
                Map<String, String> p = TradeBook.find(products, "1036", code);
                if (p == null) { // a security or a permission (blank code): of the lowest risk
                    p = TradeServer.row("1036", code, "2363", code, "6213", "\u4f4e\u98ce\u9669", "1322", "1");
                }
                Map<String, String> c = riskOf(account);
                boolean suits = Integer.parseInt(c.get("1322")) >= Integer.parseInt(p.get("1322"));
                boolean confirmable = !suits && Integer.parseInt(c.get("1322")) > 1; // the lowest level may not buy above its level
                boolean sms = "2".equals(req.get("2315")); // signed by an SMS code to the customer
                smsPassed.remove(account);
                checks.put("P" + account, p.get("1036"));
                checks.put("S" + account, sms ? "1" : "");
                // suited: confirmed by SMS code first when asked (1010 1, 6226 1), then submitted (6221 1); above the customer's level:
                // the same after the mismatch confirmation (6040 14, risk flag 6212 0), or for the lowest level a message that ends the flow (6040 4)
                rows.add(TradeServer.row("1796", suits ? "3" : confirmable ? "2" : "0", "1010", (suits || confirmable) && sms ? "1" : "0",
                        "6226", suits || confirmable ? "1" : "0",
                        "6221", suits || confirmable ? "1" : "0", "6040", suits ? "0" : confirmable ? "14" : "4", "6212", suits ? "1" : "0",
                        "1336", c.get("1336"), "6213", p.get("6213"),
                        "2363", p.get("2363"), "6002", p.get("1036"), "1800", "", "1208", suits
                        ? "\u60a8\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u4e0e\u8be5\u4ea7\u54c1\u5339\u914d"
                        : "\u60a8\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u4f4e\u4e8e\u8be5\u4ea7\u54c1\u7684\u98ce\u9669\u7b49\u7ea7"
                        + (confirmable ? "\uff0c\u786e\u8ba4\u7ee7\u7eed\u8d2d\u4e70\u5417\uff1f" : "")));
                return true;
            }
            case "22014": // 1026 1 sends an SMS code to the customer's phone, 2 checks the code 6225
                if ("1".equals(req.get("1026"))) {
                    String code = String.format("%06d", new java.util.Random().nextInt(1000000));
                    smsSent.put(account, code);
                    System.out.println("[trade stub] SMS to the customer of " + account + ": " + code);
                    rows.add(TradeServer.row("1208", "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001"));
                } else if (smsSent.containsKey(account) && smsSent.get(account).equals(req.get("6225"))) {
                    smsSent.remove(account);
                    smsPassed.put(account, "1");
                    rows.add(TradeServer.row("1208", "\u9a8c\u8bc1\u901a\u8fc7"));
                } else {
                    throw new TradeBook.TradeError("\u9a8c\u8bc1\u7801\u9519\u8bef");
                }
                return true;
            case "22010": { // the suitability check's submit: a record (6225) for the product checked, once the SMS code passed
                if (!req.getOrDefault("1026", "").isEmpty()) { // 1 accepts, 2 declines the risk result shown after login
                    checks.put("A" + account, req.get("1026"));
                    rows.add(TradeServer.row("1208", "\u5df2\u8bb0\u5f55"));
                    return true;
                }
                String product = checks.get("P" + account);
                if (product == null || smsPassed.remove(account) == null && !checks.get("S" + account).isEmpty()) {
                    throw new TradeBook.TradeError("\u9002\u5f53\u6027\u786e\u8ba4\u672a\u5b8c\u6210");
                }
                String record = "SDX" + checks.size();
                checks.put(record, account + "," + product);
                rows.add(TradeServer.row("6225", record, "1208", "\u9002\u5f53\u6027\u786e\u8ba4\u5b8c\u6210"));
                return true;
            }
            case "12314": // reservations
                rows.addAll(TradeBook.filter(reservations, "1016", account));
                return true;
            case "12098": // today's transfers
            case "12096": // history transfers
                for (Map<String, String> t : TradeBook.filter(transfers, "1016", account)) {
                    if (f.equals("12098") == book.today.equals(t.get("1038"))) {
                        rows.add(t);
                    }
                }
                return true;
            case "12184":
                rows.addAll(files.table("12184", account));
                return true;
            case "12186":
                rows.add(TradeServer.row("1208", evaluate(account, req.getOrDefault("1333", ""))));
                return true;
            case "12282":
                rows.add(riskOf(account));
                return true;
            case "12366": { // changes the contact fields of the customer information
                Map<String, String> c = TradeBook.find(files.tables.getOrDefault("12364", List.of()), "1016", account);
                if (c == null) {
                    throw new TradeBook.TradeError("\u672a\u627e\u5230\u5ba2\u6237\u8d44\u6599");
                }
                for (String k : new String[] {"1185", "1182", "1853", "1024", "3147", "2002", "1025"}) {
                    if (req.containsKey(k)) {
                        c.put(k, req.get(k));
                    }
                }
                rows.add(TradeServer.row("1208", "\u4fee\u6539\u6210\u529f"));
                return true;
            }
            case "12376": { // CDR (1026 13) / innovation tier (14) state per shareholder account
                String menu = req.getOrDefault("1026", "");
                if (menu.equals("15")) { // 沪伦通 (Shanghai-London): the state of the account's market-3 account that the page lists
                    boolean open = false;
                    for (Map<String, String> h : book.shareholders(account)) {
                        open |= "3".equals(h.get("1021")) && book.isSigned(account, "CDR15", h.get("1019"));
                    }
                    rows.add(TradeServer.row("1863", open ? "1" : "0", "1864", "CDR15", "1867", "", "1800", "0001"));
                    return true;
                }
                if (menu.equals("0") && req.containsKey("6002")) { // cash-bao's 弹性合约签署确认函 (6002 its TA code)
                    rows.addAll(eSignDocuments(account, req));
                    return true;
                }
                if (!menu.equals("13") && !menu.equals("14")) { // the post-login agreements of the book: signed once 12378 signed their document
                    for (Map<String, String> r : book.table(f, account, req)) { // 1867 as the e-sign screen reads it (see eSignDocuments)
                        r.put("1863", eSigned(book, account, r.get("1864")) ? "1" : r.get("1863"));
                        r.put("1867", String.join("\u0002", r.get("1867"), r.get("1864"), r.get("1863"), ""));
                        rows.add(r);
                    }
                    return true;
                }
                StringBuilder markets = new StringBuilder();
                for (Map<String, String> h : book.shareholders(account)) {
                    markets.append(markets.length() == 0 ? "" : "|").append(h.get("1021")).append(',').append(h.get("1019"))
                            .append(',').append(book.isSigned(account, "CDR" + menu, h.get("1019")) ? "1" : "0");
                }
                rows.add(TradeServer.row("1326", markets.toString(), "1864", "CDR" + menu, "1867", "", "1800", "0001"));
                return true;
            }
            case "12380": { // 1026 0 opens, 1 cancels the permission 1864 for the accounts 1019 (comma list)
                boolean open = "0".equals(req.get("1026"));
                for (String holder : req.getOrDefault("1019", "").split(",")) {
                    if (book.shareholders(account).stream().noneMatch(h -> holder.equals(h.get("1019")))) {
                        throw new TradeBook.TradeError("\u80a1\u4e1c\u8d26\u53f7" + holder + "\u4e0d\u5c5e\u4e8e\u8be5\u5ba2\u6237");
                    }
                    book.sign(account, req.getOrDefault("1864", ""), holder, open);
                }
                rows.add(TradeServer.row("1208", open ? "\u5f00\u901a\u6210\u529f" : "\u6ce8\u9500\u6210\u529f"));
                return true;
            }
            case "12436": // e-contracts: state, history, cancellable
            case "12438":
            case "12440":
                for (Map<String, String> c : TradeBook.filter(contracts, "1016", account)) {
                    if (!f.equals("12440") || "\u6709\u6548".equals(c.get("1043"))) {
                        rows.add(c);
                    }
                }
                return true;
            case "12442": // e-contract cancel (12348 too, when 1042 names an e-contract: else the Tianfu fund's cancel)
            case "12348": {
                Map<String, String> c = TradeBook.find(contracts, "1016", account, "1042", req.getOrDefault("1042", ""));
                if (c == null && f.equals("12348")) {
                    return false;
                }
                if (c == null || !"\u6709\u6548".equals(c.get("1043"))) {
                    throw new TradeBook.TradeError("\u5408\u540c" + req.get("1042") + "\u4e0d\u5b58\u5728\u6216\u4e0d\u53ef\u64a4\u9500");
                }
                c.put("1043", "\u5df2\u64a4\u9500");
                rows.add(TradeServer.row("1208", "\u5408\u540c\u5df2\u64a4\u9500"));
                return true;
            }
            case "12650": // HK connect order, its cancel (1800), the cancellable orders, orders and fills of 1022..1023, a stock's proposals
            case "12652":
            case "12656":
            case "12774":
            case "12776":
            case "12672":
                hkConnect(account, f, req, rows);
                return true;
            case "12674": // HK connect vote: 1019 account, 1036 code, 6021 announcement, 6020 proposal, 6017-6019 counts
                rows.add(TradeServer.row("1042", vote(account, req)));
                return true;
            default: {
                List<Map<String, String>> table = files.table(f, account, req);
                if (table == null) {
                    return false;
                }
                rows.addAll(table);
                return true;
            }
        }
    }

    /**
     * HK connect orders are the book's orders (frozen, filled and cancelled as those) of the customer's HK connect accounts
     * (1021 17 港股通, 21 深港通) on HK stocks (market 17), numbered in 1800 as the HK screens read them. An order whose
     * price reaches the stock's last price (a buy at or above it, a sell at or below) deals at once at that price.
     */
    private void hkConnect(String account, String f, Map<String, String> req, List<Map<String, String>> rows) throws TradeBook.TradeError {
        String from = req.getOrDefault("1022", ""), to = req.getOrDefault("1023", "");
        List<Map<String, String>> found = new ArrayList<>();
        switch (f) {
            case "12650": {
                String holder = req.getOrDefault("1019", ""), code = req.getOrDefault("1036", ""), side = req.getOrDefault("1026", "");
                Map<String, String> h = TradeBook.find(book.shareholders, "1016", account, "1019", holder);
                if (h == null || !h.get("1021").matches("17|21")) {
                    throw new TradeBook.TradeError("\u80a1\u4e1c\u8d26\u53f7" + holder + "\u4e0d\u662f\u672c\u5ba2\u6237\u7684\u6e2f\u80a1\u901a\u8d26\u6237");
                }
                if (!"17".equals(book.stock(code).get("1021"))) {
                    throw new TradeBook.TradeError(code + "\u4e0d\u662f\u6e2f\u80a1\u901a\u6807\u7684");
                }
                if (!side.matches("[01]")) {
                    throw new TradeBook.TradeError("\u4e70\u5356\u7c7b\u522b\u9519\u8bef");
                }
                String contract = book.order(account, side, h.get("1021"), holder, code, req.get("1041"), req.getOrDefault("1040", ""), false);
                String last = book.stock(code).get("1181");
                int reach = TradeBook.num(req.get("1041")).compareTo(TradeBook.num(last));
                if ("0".equals(side) ? reach >= 0 : reach <= 0) {
                    book.fill(contract, last);
                }
                rows.add(TradeServer.row("1042", contract, "1800", contract));
                return;
            }
            case "12652": {
                String contract = req.getOrDefault("1800", "");
                Map<String, String> o = TradeBook.find(book.orders, "1016", account, "1042", contract);
                if (o == null || !o.get("1021").matches("17|21")) {
                    throw new TradeBook.TradeError("\u59d4\u6258" + contract + "\u4e0d\u5b58\u5728\u6216\u4e0d\u53ef\u64a4");
                }
                book.cancel(account, contract);
                rows.add(TradeServer.row("1800", contract, "1208", "\u64a4\u5355\u8bf7\u6c42\u5df2\u63d0\u4ea4"));
                return;
            }
            case "12656":
                found = book.orders(account, book.today, book.today, true);
                break;
            case "12774":
                found = book.orders(account, from.isEmpty() ? "0" : from, to.isEmpty() ? "9" : to, false);
                break;
            case "12776":
                found = book.fills(account, from.isEmpty() ? "0" : from, to.isEmpty() ? "9" : to);
                break;
            default: // 12672: the proposals of the stock's meetings (f12670)
                for (Map<String, String> m : files.tables.getOrDefault("12670", List.of())) {
                    for (String proposal : req.getOrDefault("1036", "").equals(m.get("1036")) ? m.get("6020").split(",") : new String[0]) {
                        rows.add(TradeServer.row("1036", m.get("1036"), "1037", m.get("1037"), "6075", m.get("6021"), "6076", proposal));
                    }
                }
                return;
        }
        for (Map<String, String> o : found) { // of the HK accounts: the one asked for (1021, 1019), else all
            String market = req.getOrDefault("1021", "");
            if (o.get("1021").matches("17|21") && (market.isEmpty() || market.equals(o.get("1021")))
                    && (req.getOrDefault("1019", "").isEmpty() || req.get("1019").equals(o.get("1019")))) {
                o.put("1800", o.get("1042"));
                rows.add(o);
            }
        }
    }

    private String vote(String account, Map<String, String> req) throws TradeBook.TradeError {
        String holder = req.getOrDefault("1019", "");
        if (TradeBook.find(book.shareholders, "1016", account, "1019", holder) == null) {
            throw new TradeBook.TradeError("\u80a1\u4e1c\u8d26\u53f7" + holder + "\u4e0d\u5c5e\u4e8e\u8be5\u5ba2\u6237");
        }
        Map<String, String> meeting = TradeBook.find(files.tables.getOrDefault("12670", List.of()), "1036", req.getOrDefault("1036", ""),
                "6021", req.getOrDefault("6021", ""));
        if (meeting == null || !List.of(meeting.get("6020").split(",")).contains(req.getOrDefault("6020", ""))) {
            throw new TradeBook.TradeError("\u65e0\u6b64\u516c\u544a\u6216\u8bae\u6848");
        }
        long total = 0;
        for (String k : new String[] {"6017", "6018", "6019"}) {
            try {
                long n = Long.parseLong(req.getOrDefault(k, "0").trim());
                total += n < 0 ? Long.MIN_VALUE / 2 : n;
            } catch (NumberFormatException e) {
                total = -1;
            }
        }
        if (total <= 0) {
            throw new TradeBook.TradeError("\u6295\u7968\u6570\u91cf\u9519\u8bef");
        }
        Map<String, String> v = new LinkedHashMap<>(req);
        v.keySet().removeIf(k -> k.startsWith("21"));
        v.put("1016", account);
        v.put("1038", book.today);
        v.put("1042", "TP" + (votes.size() + 1));
        votes.add(v);
        return v.get("1042");
    }

    private String lofEntrust(String account, Map<String, String> req) throws TradeBook.TradeError {
        Map<String, String> fund = book.stock(req.getOrDefault("1036", ""));
        String holder = req.getOrDefault("1019", "");
        if (TradeBook.find(book.shareholders, "1016", account, "1019", holder) == null) {
            throw new TradeBook.TradeError("\u80a1\u4e1c\u8d26\u53f7" + holder + "\u4e0d\u5c5e\u4e8e\u8be5\u5ba2\u6237");
        }
        String type = req.getOrDefault("1026", "");
        BigDecimal quantity = amount(req.get("1040"), false);
        if ("3".equals(type)) { // redemption: the shares leave the holding
            Map<String, String> h = TradeBook.find(book.holdings, "1016", account, "1036", fund.get("1036"), "1019", holder);
            if (h == null || TradeBook.num(h.get("1061")).compareTo(quantity) < 0) {
                throw new TradeBook.TradeError("\u53ef\u8d4e\u56de\u4efd\u989d\u4e0d\u8db3");
            }
            h.put("1061", TradeBook.num(h.get("1061")).subtract(quantity).toPlainString());
        } else if ("1".equals(type) || "2".equals(type)) { // purchase, subscription: the cash is paid
            if (quantity.compareTo(TradeBook.num(fund.getOrDefault("1462", "0"))) > 0) {
                throw new TradeBook.TradeError("\u8d85\u8fc7\u7533\u8d2d\u4e0a\u9650");
            }
            if (quantity.compareTo(TradeBook.num(book.funds(account).get("1078"))) > 0) {
                throw new TradeBook.TradeError("\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3");
            }
            Map<String, String> a = TradeBook.find(book.accounts, "1016", account);
            a.put("1079", TradeBook.money(TradeBook.num(a.get("1079")).subtract(quantity)));
        } else {
            throw new TradeBook.TradeError("\u59d4\u6258\u7c7b\u522b\u9519\u8bef");
        }
        Map<String, String> o = TradeServer.row("1016", account, "1042", "LOF" + (lof.size() + 1), "1038", book.today, "1036", fund.get("1036"),
                "1037", fund.get("1037"), "1026", type, "1040", quantity.toPlainString(), "1019", holder, "1043", "\u5df2\u62a5");
        lof.add(o);
        deal(o, type, quantity, fund);
        return o.get("1042");
    }

    /**
     * An LOF order deals at once at the fund's net value (1181): a purchase or subscription's amount buys
     * shares into the holding, a redemption's shares leave the balance and pay the cash.
     */
    private void deal(Map<String, String> o, String type, BigDecimal quantity, Map<String, String> fund) {
        BigDecimal price = TradeBook.num(fund.get("1181"));
        boolean redeem = "3".equals(type);
        BigDecimal shares = redeem ? quantity : quantity.divide(price, 2, java.math.RoundingMode.DOWN);
        BigDecimal amount = redeem ? quantity.multiply(price) : quantity;
        String account = o.get("1016");
        Map<String, String> h = TradeBook.find(book.holdings, "1016", account, "1036", fund.get("1036"), "1019", o.get("1019"));
        if (h == null) {
            h = TradeServer.row("1016", account, "1036", fund.get("1036"), "1019", o.get("1019"), "1021", fund.get("1021"),
                    "1060", "0", "1061", "0", "1062", fund.get("1181"));
            book.holdings.add(h);
        }
        h.put("1060", TradeBook.num(h.get("1060")).add(redeem ? shares.negate() : shares).toPlainString());
        if (redeem) {
            move(account, TradeServer.row("1017", account), amount);
        } else {
            h.put("1061", TradeBook.num(h.get("1061")).add(shares).toPlainString());
        }
        o.put("1043", "\u5df2\u6210");
        Map<String, String> d = new LinkedHashMap<>(o);
        d.put("1046", "LC" + (lofDeals.size() + 1));
        d.put("1039", new SimpleDateFormat("HHmmss").format(new Date()));
        d.put("1047", shares.toPlainString());
        d.put("1048", fund.get("1181"));
        d.put("1049", TradeBook.money(amount));
        lofDeals.add(d);
    }

    private Map<String, String> product(String account, Map<String, String> req) throws TradeBook.TradeError {
        Map<String, String> p = TradeBook.find(cashbao, "1016", account, "1090", req.getOrDefault("1090", ""));
        if (p == null) {
            throw new TradeBook.TradeError("\u65e0\u6b64\u73b0\u91d1\u5b9d\u4ea7\u54c1" + req.getOrDefault("1090", ""));
        }
        return p;
    }

    /** The account's signed cash-bao products. */
    private List<Map<String, String>> signed(String account) {
        return TradeBook.filter(TradeBook.filter(cashbao, "1016", account), "1026", "1");
    }

    /** The product of the last suitability record (6225) issued to the account, or null. */
    public synchronized String lastRecord(String account) {
        String product = null;
        for (Map.Entry<String, String> e : checks.entrySet()) {
            if (e.getKey().startsWith("SDX") && e.getValue().startsWith(account + ",")) {
                product = e.getValue().substring(account.length() + 1);
            }
        }
        return product;
    }

    /** The SMS code last sent to the customer of the account (the customer's phone), or null. */
    public synchronized String smsCode(String account) {
        return smsSent.get(account);
    }

    /**
     * The cash-bao e-sign documents of 12382 of the request's kind (1 the elastic contract, 0 its confirmation letter),
     * 1867 the document as the e-sign screen reads it: name, code (1864), agreed (6041 or 6154), extra, joined by \u0002.
     */
    private List<Map<String, String>> eSignDocuments(String account, Map<String, String> req) throws TradeBook.TradeError {
        Map<String, String> s = signState(account);
        List<Map<String, String>> table = book.table("12382", account, Map.of("1026", req.get("1026")));
        for (Map<String, String> r : table) {
            r.put("1867", String.join("\u0002", r.get("1867"), r.get("1864"), s.get("1".equals(r.get("1026")) ? "6041" : "6154"), ""));
        }
        return table;
    }

    /** Whether the account has e-signed (12378) the document code. */
    static boolean eSigned(TradeBook book, String account, String code) {
        return !code.isEmpty() && TradeBook.find(book.table("12382", account), "1026", "5", "1864", code) != null;
    }

    private Map<String, String> signState(String account) throws TradeBook.TradeError {
        Map<String, String> s = TradeBook.find(signs, "1016", account);
        if (s == null) {
            throw new TradeBook.TradeError("\u672a\u5f00\u901a\u73b0\u91d1\u5b9d\u8d26\u6237");
        }
        return s;
    }

    /** A money amount of a request: positive, or zero when allowed. */
    private static BigDecimal amount(String text, boolean zeroAllowed) throws TradeBook.TradeError {
        BigDecimal v;
        try {
            v = new BigDecimal(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            v = BigDecimal.valueOf(-1);
        }
        if (v.signum() < 0 || v.signum() == 0 && !zeroAllowed) {
            throw new TradeBook.TradeError("\u91d1\u989d\u9519\u8bef");
        }
        return v;
    }

    /** 12094: 1405 out account, 1406 in account, 1192 amount, 1031 fund password. */
    private void transfer(String account, Map<String, String> req) throws TradeBook.TradeError {
        if (!book.account(account).getOrDefault("1209", "").equals(req.getOrDefault("1031", ""))) {
            throw new TradeBook.TradeError("\u8d44\u91d1\u5bc6\u7801\u9519\u8bef");
        }
        List<Map<String, String>> own = files.tables.get("12092");
        Map<String, String> out = TradeBook.find(own, "1016", account, "1017", req.getOrDefault("1405", ""));
        Map<String, String> in = TradeBook.find(own, "1016", account, "1017", req.getOrDefault("1406", ""));
        if (out == null || in == null || out == in) {
            throw new TradeBook.TradeError("\u8f6c\u51fa\u3001\u8f6c\u5165\u8d26\u53f7\u987b\u4e3a\u672c\u4eba\u4e0d\u540c\u7684\u8d26\u53f7");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.getOrDefault("1192", "").trim());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            throw new TradeBook.TradeError("\u8f6c\u51fa\u91d1\u989d\u9519\u8bef");
        }
        BigDecimal available = account.equals(out.get("1017")) ? TradeBook.num(book.funds(account).get("1078")) : TradeBook.num(out.get("1415"));
        if (amount.compareTo(available) > 0) {
            throw new TradeBook.TradeError("\u53ef\u8f6c\u91d1\u989d\u4e0d\u8db3");
        }
        move(account, out, amount.negate());
        move(account, in, amount);
        Map<String, String> t = new LinkedHashMap<>();
        t.put("1016", account);
        t.put("1038", book.today);
        t.put("1039", new SimpleDateFormat("HHmmss").format(new Date()));
        t.put("1405", out.get("1017"));
        t.put("1406", in.get("1017"));
        t.put("1028", out.get("1028"));
        t.put("1192", TradeBook.money(amount));
        t.put("1043", "\u6210\u529f");
        transfers.add(t);
    }

    /** Adds to an own account: the login account's cash is the book's. */
    private void move(String account, Map<String, String> to, BigDecimal amount) {
        if (account.equals(to.get("1017"))) {
            Map<String, String> a = TradeBook.find(book.accounts, "1016", account);
            a.put("1079", TradeBook.money(TradeBook.num(a.get("1079")).add(amount)));
        } else {
            to.put("1415", TradeBook.money(TradeBook.num(to.get("1415")).add(amount)));
        }
    }

    /** 12186: answers "n,;m,;..." (1-based options) of every question; option n scores n. */
    private String evaluate(String account, String answers) throws TradeBook.TradeError {
        String[] perQuestion = answers.split(";");
        int questions = files.table("12184", account).size();
        int score = 0, answered = 0;
        for (String q : perQuestion) {
            for (String option : q.split(",")) {
                if (!option.isBlank()) {
                    score += Integer.parseInt(option.trim());
                    answered++;
                }
            }
        }
        if (answered < questions) {
            throw new TradeBook.TradeError("\u8bf7\u5b8c\u6210\u5168\u90e8\u9898\u76ee");
        }
        Map<String, String> level = levels.get(0);
        for (Map<String, String> l : levels) {
            if (score >= Integer.parseInt(l.get("S"))) {
                level = l;
            }
        }
        risk.put(account, TradeServer.row("1322", level.get("1322"), "1336", level.get("1336"), "1351", String.valueOf(score),
                "1337", TradeBook.daysAgo(-730), "1393", "\u6709\u6548"));
        return "\u6d4b\u8bc4\u5f97\u5206" + score + "\uff0c\u60a8\u7684\u98ce\u9669\u627f\u53d7\u80fd\u529b\u4e3a" + level.get("1336");
    }

    /** The risk result of the account: the questionnaire's, else the level the account was opened with. */
    private Map<String, String> riskOf(String account) {
        Map<String, String> r = risk.get(account);
        if (r != null) {
            return new LinkedHashMap<>(r);
        }
        Map<String, String> a = book.account(account);
        Map<String, String> done = TradeBook.find(assessments, "1016", account); // the assessment the account was opened with: valid two years
        if (done != null) {
            String expiry = java.time.LocalDate.parse(done.get("1038"), java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                    .plusDays(730).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            return TradeServer.row("1322", a.get("1322"), "1336", a.get("1326"), "1351", done.get("1351"), "1337", expiry,
                    "1393", expiry.compareTo(book.today) >= 0 ? "\u6709\u6548" : "\u5df2\u8fc7\u671f");
        }
        return TradeServer.row("1322", a.get("1322"), "1336", a.get("1326"), "1351", "", "1337", "", "1393", "\u672a\u6d4b\u8bc4");
    }
}
