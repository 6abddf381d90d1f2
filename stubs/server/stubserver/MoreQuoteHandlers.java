/*
 * Stand-in for the market server's Shanghai-London, fund and trade-by-trade functions, from
 * stubs/data/hlt.txt, stubs/data/funds.txt and the stock table of QuoteHandlers (which hands these
 * types here). Orders: byte 0 descending, 1 ascending. Prices are scaled by 10^decimals.
 * - 2990 series list (short series, int field mask, byte sort (1 last, 2 change rate, else change
 *   rate), byte order, short first, short count) -> short series, int field mask 0, short total,
 *   short count, then 2955 records (code, name, byte decimals, byte type, byte loanable, int last,
 *   int previous close, int volume, int amount) of the DRs of that series (hlt.txt).
 * - 3213 CDR comparison (short series, short first, short count, byte sort (1 DR price, 4 converted
 *   base price, 6 premium), byte order) -> short series, short total, short first, short count, then
 *   per DR: code, name, byte decimals, int DR price, base code, base name, int converted base price,
 *   int premium rate (1/10000).
 * - 3214 related securities (string DR code, short first, short count, byte sort (1 last, 2 change
 *   rate), byte order) -> string DR code, short total, short first, short count, then code, name,
 *   byte decimals, int last, int previous close, int linkage (1/1000).
 * - 3215 base stocks (short market: 4 Shanghai = the bases of the GDRs, 3 London; short first,
 *   short count, byte sort (0 change rate, 1 last), byte order) -> short market, short total,
 *   short first, short count, then code, name, byte decimals, int last, int previous close.
 * - 2310 fund title (string code) -> short 0, short 0, short type (5 money-market fund, 1 other),
 *   short decimals; type 5 then int income per 10000 shares, int its change, int 7-day yield,
 *   int date. 2311 values (string code) -> short count, per day int date, int value, int
 *   accumulated value (money-market: income, yield). 2312 profile -> short count, title, text.
 *   2313 shares -> short count, per period int date, start, subscribed, redeemed. 2314 holders ->
 *   short count, per period int date, holders, average, institutions, individuals. 2315 holdings ->
 *   short count, per stock code, name, int share of net value (1/10000).
 * - 2939 info (string code) -> code, name, byte type, byte decimals, short 0, int previous close,
 *   int open, int high, int low, int settlement 0, byte 0, int 0, byte 0, short 0 (reserved).
 *   2940 detail (string code) -> byte 0, int last, ints open, high, low, volume, amount, buy volume,
 *   sell volume, tick count, previous close, short 0, short 0 (no extra entries).
 *   2941 page (string code, int start, short offset) and 2971 tick page (same) -> [2941: byte 0]
 *   int last index, short count, per tick int time (HHmmss), int price (top bit set: a buy),
 *   int volume (2941 lots, 2971 shares). A negative offset reads that many ticks before start
 *   (start -1: the newest) and answers the lowest index read; a positive one reads from start on
 *   and answers the index after the last read. The day's ticks of a stock are made once from its
 *   row of the stock table (previous close to last, the day's volume spread over them) and kept.
 * Unknown codes give empty lists; a single-code request (2310, 2939, 2940) for an unknown code
 * answers an error naming the code.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

public final class MoreQuoteHandlers {
    private static final List<Integer> TYPES = Arrays.asList(2990, 3213, 3214, 3215, 2310, 2311, 2312, 2313, 2314, 2315, 2939, 2940, 2941, 2971);
    private static final int TICKS = 120;
    private static final Map<QuoteHandlers, MoreQuoteHandlers> OF = new HashMap<>();

    /** A security of hlt.txt: its quote as a stock-table row, its series, base and ratio. */
    static final class Dr {
        QuoteHandlers.Stock quote;
        int series, ratio;
        String base;
    }

    static final class Fund {
        String code, name;
        boolean money;
        int decimals;
        List<int[]> values = new ArrayList<>(), shares = new ArrayList<>(), holders = new ArrayList<>(), holdings = new ArrayList<>();
        List<String[]> profile = new ArrayList<>();
        List<String> holdingCodes = new ArrayList<>();
    }

    private final QuoteHandlers table;
    final Map<String, Dr> drs = new LinkedHashMap<>();
    final Map<String, List<String[]>> links = new HashMap<>();
    final Map<String, Fund> funds = new LinkedHashMap<>();
    /** Each tick: time, price, volume (lots), buy (1) or sell (0). */
    final Map<String, List<int[]>> ticks = new HashMap<>();

    static boolean serves(int type) {
        return TYPES.contains(type);
    }

    static synchronized MoreQuoteHandlers of(QuoteHandlers table) {
        MoreQuoteHandlers h = OF.get(table);
        if (h == null) {
            try {
                h = new MoreQuoteHandlers(table, new File(System.getProperty("user.dir"), "stubs/data"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            OF.put(table, h);
        }
        return h;
    }

    MoreQuoteHandlers(QuoteHandlers table, File dir) throws IOException {
        this.table = table;
        for (String[] f : rows(new File(dir, "hlt.txt"))) {
            if (f[0].equals("L")) {
                links.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new String[] { f[2], f[3] });
                continue;
            }
            Dr d = new Dr();
            QuoteHandlers.Stock s = d.quote = new QuoteHandlers.Stock();
            s.code = f[1];
            s.name = f[2];
            s.decimals = Integer.parseInt(f[3]);
            s.type = 1;
            s.last = new BigDecimal(f[4]).movePointRight(s.decimals).intValueExact();
            s.preClose = new BigDecimal(f[5]).movePointRight(s.decimals).intValueExact();
            s.volume = Integer.parseInt(f[6]);
            s.amount = Integer.parseInt(f[7]);
            d.series = Integer.parseInt(f[8]);
            d.base = f[9];
            d.ratio = f[10].isEmpty() ? 0 : Integer.parseInt(f[10]);
            drs.put(s.code, d);
        }
        for (String[] f : rows(new File(dir, "funds.txt"))) {
            if (f[0].equals("F")) {
                Fund fund = new Fund();
                fund.code = f[1];
                fund.name = f[2];
                fund.money = f[3].equals("1");
                fund.decimals = Integer.parseInt(f[4]);
                funds.put(fund.code, fund);
                continue;
            }
            Fund fund = funds.get(f[1]);
            if (f[0].equals("T")) {
                fund.profile.add(new String[] { f[2], f[3] });
            } else if (f[0].equals("P")) {
                fund.holdingCodes.add(f[2]);
                fund.holdings.add(new int[] { Integer.parseInt(f[3]) });
            } else {
                int[] v = Arrays.stream(f, 2, f.length).mapToInt(Integer::parseInt).toArray();
                (f[0].equals("N") ? fund.values : f[0].equals("S") ? fund.shares : fund.holders).add(v);
            }
        }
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

    /** A security of hlt.txt or of the stock table, or null. */
    QuoteHandlers.Stock quote(String code) {
        Dr d = drs.get(code);
        return d != null ? d.quote : table.stocks.get(code);
    }

    /** The base price converted into the DR's currency, in the DR's decimals. */
    int converted(Dr d) {
        QuoteHandlers.Stock base = quote(d.base);
        return base == null ? 0 : BigDecimal.valueOf((long) base.last * d.ratio, 4 + base.decimals)
                .setScale(d.quote.decimals, RoundingMode.DOWN).unscaledValue().intValue();
    }

    /** (DR - converted base) / converted base, in 1/10000. */
    static int premium(int drPrice, int converted) {
        return converted == 0 ? 0 : (int) ((long) (drPrice - converted) * 10000 / converted);
    }

    synchronized byte[] answer(int type, Frames.In in) {
        Frames.Out out = new Frames.Out();
        if (type == 2990) {
            int series = in.u16();
            in.i32();
            int sort = in.u8();
            boolean ascending = in.u8() == 1;
            List<QuoteHandlers.Stock> rows = new ArrayList<>();
            for (Dr d : drs.values()) {
                if (d.series == series) {
                    rows.add(d.quote);
                }
            }
            rows = page(rows, sort == 1 ? s -> s.last : QuoteHandlers.Stock::rate, ascending, in.u16(), in.u16());
            out.u16(series).i32(0).u16(total).u16(rows.size());
            for (QuoteHandlers.Stock s : rows) {
                out.str(s.code).str(s.name).u8(s.decimals).u8(s.type).u8(s.loan).i32(s.last).i32(s.preClose).i32(s.volume).i32(s.amount);
            }
        } else if (type == 3213) {
            int series = in.u16();
            int first = in.u16(), count = in.u16(), sort = in.u8();
            boolean ascending = in.u8() == 1;
            List<Dr> rows = new ArrayList<>();
            for (Dr d : drs.values()) {
                if (d.series == series) {
                    rows.add(d);
                }
            }
            rows = page(rows, sort == 4 ? this::converted : sort == 6 ? d -> premium(d.quote.last, converted(d)) : d -> d.quote.last,
                    ascending, first, count);
            out.u16(series).u16(total).u16(first).u16(rows.size());
            for (Dr d : rows) {
                QuoteHandlers.Stock base = quote(d.base);
                int conv = converted(d);
                out.str(d.quote.code).str(d.quote.name).u8(d.quote.decimals).i32(d.quote.last)
                        .str(d.base).str(base == null ? "" : base.name).i32(conv).i32(premium(d.quote.last, conv));
            }
        } else if (type == 3214) {
            String code = in.str();
            int first = in.u16(), count = in.u16(), sort = in.u8();
            boolean ascending = in.u8() == 1;
            Map<QuoteHandlers.Stock, Integer> linkage = new HashMap<>();
            for (String[] l : links.getOrDefault(code, List.of())) {
                if (quote(l[0]) != null) {
                    linkage.put(quote(l[0]), Integer.parseInt(l[1]));
                }
            }
            List<QuoteHandlers.Stock> rows = page(new ArrayList<>(linkage.keySet()), sort == 1 ? s -> s.last : QuoteHandlers.Stock::rate,
                    ascending, first, count);
            out.str(code).u16(total).u16(first).u16(rows.size());
            for (QuoteHandlers.Stock s : rows) {
                out.str(s.code).str(s.name).u8(s.decimals).i32(s.last).i32(s.preClose).i32(linkage.get(s));
            }
        } else if (type == 3215) {
            int market = in.u16();
            int first = in.u16(), count = in.u16(), sort = in.u8();
            boolean ascending = in.u8() == 1;
            List<QuoteHandlers.Stock> rows = new ArrayList<>();
            for (Dr d : drs.values()) {
                QuoteHandlers.Stock s = market == 3 && d.series == 3 ? d.quote : market == 4 && d.series == 5 ? quote(d.base) : null;
                if (s != null && !rows.contains(s)) {
                    rows.add(s);
                }
            }
            rows = page(rows, sort == 1 ? s -> s.last : QuoteHandlers.Stock::rate, ascending, first, count);
            out.u16(market).u16(total).u16(first).u16(rows.size());
            for (QuoteHandlers.Stock s : rows) {
                out.str(s.code).str(s.name).u8(s.decimals).i32(s.last).i32(s.preClose);
            }
        } else if (type >= 2310 && type <= 2315) {
            fund(type, in.str(), out);
        } else {
            ticks(type, in, out);
        }
        return out.bytes();
    }

    private int total;

    /** Sorts the rows, keeps their count in total and answers the page. */
    private <T> List<T> page(List<T> rows, ToIntFunction<T> key, boolean ascending, int first, int count) {
        Comparator<T> order = Comparator.comparingInt(key);
        rows.sort(ascending ? order : order.reversed());
        total = rows.size();
        return new ArrayList<>(rows.subList(Math.min(first, total), Math.min(first + count, total)));
    }

    private void fund(int type, String code, Frames.Out out) {
        Fund fund = funds.get(code);
        if (fund == null) {
            if (type == 2310) {
                throw new IllegalArgumentException("unknown fund " + code);
            }
            out.u16(0);
            return;
        }
        if (type == 2310) {
            out.u16(0).u16(0).u16(fund.money ? 5 : 1).u16(fund.decimals);
            if (fund.money) {
                int n = fund.values.size();
                int[] last = fund.values.get(n - 1);
                int change = n > 1 ? last[1] - fund.values.get(n - 2)[1] : 0;
                out.i32(last[1]).i32(change).i32(last[2]).i32(last[0]);
            }
            return;
        }
        if (type == 2312) {
            out.u16(fund.profile.size());
            for (String[] p : fund.profile) {
                out.str(p[0]).str(p[1]);
            }
            return;
        }
        if (type == 2315) {
            out.u16(fund.holdings.size());
            for (int i = 0; i < fund.holdings.size(); i++) {
                QuoteHandlers.Stock s = quote(fund.holdingCodes.get(i));
                out.str(fund.holdingCodes.get(i)).str(s == null ? "" : s.name).i32(fund.holdings.get(i)[0]);
            }
            return;
        }
        List<int[]> rows = type == 2311 ? fund.values : type == 2313 ? fund.shares : fund.holders;
        out.u16(rows.size());
        for (int[] r : rows) {
            for (int v : r) {
                out.i32(v);
            }
        }
    }

    /** The day's ticks of a stock, made once from its row: previous close to last, the volume spread over them. */
    List<int[]> ticksOf(String code) {
        QuoteHandlers.Stock s = quote(code);
        if (s == null) {
            return null;
        }
        return ticks.computeIfAbsent(code, k -> {
            List<int[]> list = new ArrayList<>();
            int unit = s.decimals >= 2 ? (int) Math.pow(10, s.decimals - 2) : 1;
            int prev = s.preClose;
            for (int i = 0; i < TICKS; i++) {
                int second = 9 * 3600 + 30 * 60 + i * 100;
                if (second >= 11 * 3600 + 30 * 60) {
                    second += 90 * 60;
                }
                int price = i == TICKS - 1 ? s.last : s.preClose + (int) ((long) (s.last - s.preClose) * (i + 1) / TICKS) + (i * 7 % 5 - 2) * unit;
                int volume = s.volume / TICKS + (i == TICKS - 1 ? s.volume % TICKS : 0);
                list.add(new int[] { second / 3600 * 10000 + second / 60 % 60 * 100 + second % 60, price, volume, price >= prev ? 1 : 0 });
                prev = price;
            }
            return list;
        });
    }

    private void ticks(int type, Frames.In in, Frames.Out out) {
        String code = in.str();
        List<int[]> list = ticksOf(code);
        if (list == null && (type == 2939 || type == 2940)) {
            throw new IllegalArgumentException("unknown code " + code);
        }
        QuoteHandlers.Stock s = quote(code);
        if (type == 2939 || type == 2940) {
            int high = Integer.MIN_VALUE, low = Integer.MAX_VALUE, buy = 0, sell = 0;
            for (int[] t : list) {
                high = Math.max(high, t[1]);
                low = Math.min(low, t[1]);
                buy += t[3] == 1 ? t[2] : 0;
                sell += t[3] == 1 ? 0 : t[2];
            }
            if (type == 2939) {
                out.str(s.code).str(s.name).u8(s.type).u8(s.decimals).u16(0).i32(s.preClose).i32(list.get(0)[1]).i32(high).i32(low)
                        .i32(0).u8(0).i32(0).u8(0).u16(0);
            } else {
                out.u8(0).i32(s.last).i32(list.get(0)[1]).i32(high).i32(low).i32(s.volume).i32(s.amount).i32(buy).i32(sell)
                        .i32(list.size()).i32(s.preClose).u16(0).u16(0);
            }
            return;
        }
        int start = in.i32();
        int offset = (short) in.u16();
        if (list == null) {
            list = List.of();
        }
        int from, to;
        if (offset < 0) {
            to = start < 0 || start > list.size() ? list.size() : start;
            from = Math.max(0, to + offset);
        } else {
            from = Math.min(Math.max(start, 0), list.size());
            to = Math.min(list.size(), from + offset);
        }
        if (type == 2941) {
            out.u8(0);
        }
        out.i32(offset < 0 ? from : to).u16(to - from);
        for (int[] t : list.subList(from, to)) {
            out.i32(t[0]).i32(t[1] | (t[3] == 1 ? 0x80000000 : 0)).i32(type == 2971 ? t[2] * 100 : t[2]);
        }
    }
}
