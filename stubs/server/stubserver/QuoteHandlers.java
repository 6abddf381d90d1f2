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
 *   short rows), 106/107 quotes (int mask, short count, codes) -> int function, int total,
 *   int first row, int count, then per stock: string code, string name, byte decimals, byte type,
 *   byte loanable, int last, int previous close, int volume, int amount (prices scaled by
 *   10^decimals), then the requested extra fields: mask 0x10000 DDX, DDY, DDZ; mask 0x20000 main
 *   inflow, outflow, net (ints). Unknown codes are left out.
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
            for (String id : f[9].split(",")) {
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
                if (s.markets.contains(market) && (plate.isEmpty() || plate.equals(s.plate))) {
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
