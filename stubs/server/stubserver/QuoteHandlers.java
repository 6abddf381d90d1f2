/*
 * Stand-in for the market server's quote functions, from the stock table stubs/data/stocks.txt and
 * the market table stubs/data/markets.txt. MarketServer hands it every frame type it does not serve
 * itself; answer() returns the reply body, or null for a type not served here (MarketServer then
 * answers an error naming it; an unknown sub-function throws IllegalArgumentException, answered as an
 * error with its message). Other quote types are added as further branches of answer().
 * 2955 (int function first):
 * - 105 market table -> int 105, int count, then int id, string name per market.
 * - 103 search (int mask, string key, short max), 104 list (int mask, int market id, string plate,
 *   short sort (0 change rate, 1 price, 2 volume, 3 amount), byte descending, short first row,
 *   short rows; a plate code lists that plate's stocks whatever the market), 106/107 quotes (int mask, short count, codes) -> int function, int total,
 *   int first row, int count, then per stock: string code, string name, byte decimals, byte type,
 *   byte loanable, int last, int previous close, int volume, int amount (prices scaled by
 *   10^decimals), then the requested extra fields: mask 0x10000 DDX, DDY, DDZ; mask 0x20000 main
 *   inflow, outflow, net (ints). Unknown codes are left out.
 * 2978 push registration (byte mode, int 88070, int 88070, codes): mode 2 registers the codes for the
 * connection, 0 drops its registration; the reply is the current quotes of the registered codes:
 * varint 88070, int 0, int count, then per stock string code, short type, short status 0, int time
 * HHmmss, varints previous close, volume, last, change, change rate (1/10000; signed LEB128 varints).
 * setLast() changes a price and pushes that record (marker 0) to every connection registered for it.
 * 3003 own-list sync (string login token, int mode, int version, codes) for the account logged in
 * with that token on any connection (an error when none): mode 0 adds the codes missing from the kept list, 1 replaces the list; the
 * version rises on every change -> int version, int count, then code and name per stock.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class QuoteHandlers {
    static final int FIELD_DDE = 0x00010000;
    static final int FIELD_MONEY = 0x00020000;

    /** One row of the stock table. */
    static final class Stock {
        String code, name, plate;
        int decimals, type, loan, last, preClose, volume, amount, ddx, ddy, ddz, inflow, outflow;
        List<Integer> markets = new ArrayList<>();

        int rate() {
            return preClose == 0 ? 0 : (int) ((long) (last - preClose) * 10000 / preClose);
        }
    }

    final Map<String, Stock> stocks = new LinkedHashMap<>();
    final Map<Integer, String> markets = new LinkedHashMap<>();
    /** Codes registered for the 2978 push, by connection. */
    final Map<MarketServer.Session, List<String>> pushCodes = new java.util.concurrent.ConcurrentHashMap<>();
    /** Own-stock lists (3003) by account phone, and their versions. */
    final Map<String, List<String>> ownLists = new LinkedHashMap<>();
    final Map<String, Integer> ownVersions = new LinkedHashMap<>();
    private static QuoteHandlers running;

    QuoteHandlers(File dir) throws IOException {
        for (String[] f : rows(new File(dir, "markets.txt"))) {
            markets.put(Integer.parseInt(f[0]), f[1]);
        }
        for (String[] f : rows(new File(dir, "stocks.txt"))) {
            Stock s = new Stock();
            s.code = f[0];
            s.name = f[1];
            s.decimals = Integer.parseInt(f[2]);
            s.type = Integer.parseInt(f[3]);
            s.loan = Integer.parseInt(f[4]);
            s.last = scaled(f[5], s.decimals);
            s.preClose = scaled(f[6], s.decimals);
            s.volume = Integer.parseInt(f[7]);
            s.amount = Integer.parseInt(f[8]);
            for (String id : f[9].isEmpty() ? new String[0] : f[9].split(",")) {
                s.markets.add(Integer.parseInt(id));
            }
            s.plate = f[10];
            String[] dde = f[11].split(","), money = f[12].split(",");
            s.ddx = Integer.parseInt(dde[0]);
            s.ddy = Integer.parseInt(dde[1]);
            s.ddz = Integer.parseInt(dde[2]);
            s.inflow = Integer.parseInt(money[0]);
            s.outflow = Integer.parseInt(money[1]);
            stocks.put(s.code, s);
        }
        running = this;
    }

    /** The quote handlers of the running MarketServer. */
    public static QuoteHandlers instance() {
        return running;
    }

    /** The own list kept for an account (a copy). */
    public synchronized List<String> ownList(String phone) {
        return new ArrayList<>(ownLists.getOrDefault(phone, new ArrayList<>()));
    }

    /** Forgets every kept own list and push registration. */
    public synchronized void reset() {
        ownLists.clear();
        ownVersions.clear();
        pushCodes.clear();
    }

    /** Sets a stock's last price (e.g. "10.80") and pushes it to the connections registered for it; returns how many got it. */
    public int setLast(String code, String price) {
        byte[] body;
        synchronized (this) {
            Stock s = stocks.get(code);
            s.last = scaled(price, s.decimals);
            body = pushBody(List.of(code));
        }
        int n = 0;
        for (Map.Entry<MarketServer.Session, List<String>> e : pushCodes.entrySet()) {
            if (e.getValue().contains(code) && e.getKey().send(Frames.encode(0, 2978, 0, body))) {
                n++;
            }
        }
        return n;
    }

    private byte[] pushBody(List<String> codes) {
        Frames.Out out = new Frames.Out();
        varint(out, 88070);
        List<Stock> rows = new ArrayList<>();
        for (String code : codes) {
            if (stocks.containsKey(code)) {
                rows.add(stocks.get(code));
            }
        }
        out.i32(0).i32(rows.size());
        int time = Integer.parseInt(new java.text.SimpleDateFormat("HHmmss").format(new java.util.Date()));
        for (Stock s : rows) {
            out.str(s.code).u16(s.type).u16(0).i32(time);
            varint(out, s.preClose);
            varint(out, s.volume);
            varint(out, s.last);
            varint(out, s.last - s.preClose);
            varint(out, s.rate());
        }
        return out.bytes();
    }

    /** Signed LEB128, as PacketReader.readVarInt reads it. */
    private static void varint(Frames.Out out, int v) {
        while (true) {
            int b = v & 0x7F;
            v >>= 7;
            if ((v == 0 && (b & 0x40) == 0) || (v == -1 && (b & 0x40) != 0)) {
                out.u8(b);
                return;
            }
            out.u8(b | 0x80);
        }
    }

    /** The reply body for a request from a connection (whose logged-in account may be null). */
    byte[] answer(int type, Frames.In in, MarketServer.Session session) {
        if (type == 2978) {
            int mode = in.u8();
            in.i32();
            in.i32();
            List<String> codes = mode == 2 ? List.of(in.strs()) : List.<String>of();
            if (mode == 2) {
                pushCodes.put(session, codes);
            } else {
                pushCodes.remove(session);
            }
            synchronized (this) {
                return pushBody(codes);
            }
        }
        if (type == 3003) {
            String token = in.str();
            for (MarketServer.Session s : MarketServer.instance().sessions) {
                if (s.phone != null && token.equals(s.token)) {
                    return syncOwnList(s.phone, in.i32(), in.i32(), in.strs());
                }
            }
            throw new IllegalArgumentException("3003: no account logged in with that token");
        }
        return answer(type, in);
    }

    private synchronized byte[] syncOwnList(String phone, int mode, int version, String[] codes) {
        List<String> list = ownLists.computeIfAbsent(phone, k -> new ArrayList<>());
        List<String> before = new ArrayList<>(list);
        if (mode == 1) {
            list.clear();
        }
        for (String code : codes) {
            if (!list.contains(code)) {
                list.add(code);
            }
        }
        int v = ownVersions.getOrDefault(phone, 0) + (list.equals(before) ? 0 : 1);
        ownVersions.put(phone, v);
        Frames.Out out = new Frames.Out().i32(v).i32(list.size());
        for (String code : list) {
            Stock s = stocks.get(code);
            out.str(code).str(s == null ? "" : s.name);
        }
        return out.bytes();
    }

    private static List<String[]> rows(File file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isBlank()) {
                out.add(line.split("\\|", -1));
            }
        }
        return out;
    }

    private static int scaled(String price, int decimals) {
        return new java.math.BigDecimal(price).movePointRight(decimals).intValueExact();
    }

    /** The reply body for a request of that type, or null when the type is not served here. */
    synchronized byte[] answer(int type, Frames.In in) {
        if (MoreQuoteHandlers.serves(type)) { return MoreQuoteHandlers.of(this).answer(type, in); }
        if (type != 2955) {
            return null;
        }
        int function = in.i32();
        Frames.Out out = new Frames.Out();
        if (function == 105) {
            out.i32(105).i32(markets.size());
            for (Map.Entry<Integer, String> m : markets.entrySet()) {
                out.i32(m.getKey()).str(m.getValue());
            }
            return out.bytes();
        }
        int mask = in.i32();
        List<Stock> rows = new ArrayList<>();
        int first = 0;
        int total;
        if (function == 103) {
            String key = in.str().toLowerCase(Locale.ROOT);
            int max = in.u16();
            for (Stock s : stocks.values()) {
                if (rows.size() < max && (s.code.toLowerCase(Locale.ROOT).contains(key) || s.name.contains(key))) {
                    rows.add(s);
                }
            }
            total = rows.size();
        } else if (function == 104) {
            int market = in.i32();
            String plate = in.str();
            int sort = in.u16();
            boolean descending = in.u8() != 0;
            first = in.u16();
            int count = in.u16();
            for (Stock s : stocks.values()) {
                if (plate.isEmpty() ? s.markets.contains(market) : plate.equals(s.plate)) {
                    rows.add(s);
                }
            }
            Comparator<Stock> order = Comparator.comparingInt(sort == 1 ? s -> s.last : sort == 2 ? s -> s.volume : sort == 3 ? s -> s.amount : Stock::rate);
            rows.sort(descending ? order.reversed() : order);
            total = rows.size();
            rows = new ArrayList<>(rows.subList(Math.min(first, total), Math.min(first + count, total)));
        } else if (function == 106 || function == 107) {
            for (String code : in.strs()) {
                if (stocks.containsKey(code)) {
                    rows.add(stocks.get(code));
                }
            }
            total = rows.size();
        } else {
            throw new IllegalArgumentException("unknown function 2955-" + function);
        }
        out.i32(function).i32(total).i32(first).i32(rows.size());
        for (Stock s : rows) {
            out.str(s.code).str(s.name).u8(s.decimals).u8(s.type).u8(s.loan)
                    .i32(s.last).i32(s.preClose).i32(s.volume).i32(s.amount);
            if ((mask & FIELD_DDE) != 0) {
                out.i32(s.ddx).i32(s.ddy).i32(s.ddz);
            }
            if ((mask & FIELD_MONEY) != 0) {
                out.i32(s.inflow).i32(s.outflow).i32(s.inflow - s.outflow);
            }
        }
        return out.bytes();
    }
}
