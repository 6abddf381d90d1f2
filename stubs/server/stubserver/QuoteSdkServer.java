/*
 * Stand-in for the quote SDK's servers (com.drateto): the HTTP endpoints (service/echo, ping,
 * getAppServerIP, xrStock, v3/quote, quotentrd5/10, tick_l2, dayk, logs; futures (cff) snapshots
 * /{market}/snap/{code} and lists /{market}/list/self/{code_code} answering the select= fields as
 * "v,v,..." rows split by '\n') and the TCP quote push.
 * Ports come from the app settings (config.xml sdk_server_list): the first http address is the
 * main site, every further http address a mirror whose pings answer 300 ms later per position,
 * the tcp address the push server; QuoteSnapshotTest.TLS_SITE an https site serving the same (key and
 * certificate in tls.p12). State from stubs/data/sdk: stocks.txt (quotes), tokens.txt (issued
 * tokens), dayk/<code>.txt (day bars); a code that stocks.txt lacks is quoted from the market stub's
 * stock table, and every stock starts with the market stub's ticks of the day (stock()). trade() moves a stock, records the tick and pushes the
 * changed fields to its subscribers; uploaded logs are kept.
 * Formats: quotes split by \u0003, values by \u0002 in the order 1 code,2 name,5 market,6 subtype,
 * 7 time,10 preClose,11 open,12 high,13 low,14 last,15 volume,16 amount,17 tick cursor,20 linked,
 * bs bids,os offers; numbers base93 ('!'=0..'}'=92), prices in cents; book levels "p~v" split by
 * \u0001 (hk10: plain decimals). Push frames: writeUTF(code), writeInt(n), n deflated bytes of
 * "id=value" pairs split by \u0002; the client writes lines AUTH token / SUB codes / UNSUB codes.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class QuoteSdkServer {
    /** One stock's state. */
    static final class Stock {
        String code, name, market, subtype, linked;
        long preClose, open, high, low, last, volume, amount, openInterest;
        final List<String[]> ticks = new ArrayList<>();
        boolean seeded;
    }

    public final int httpPort;
    public final int pushPort;
    final File dir;
    final Map<String, Stock> stocks = new LinkedHashMap<>();
    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Every uploaded log record (JSON text of one action). */
    public final List<String> uploadedLogs = new CopyOnWriteArrayList<>();
    /** Requests seen, "port path", in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    final String serverList;
    final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    final ServerSocket pushSocket;

    private static QuoteSdkServer running;

    /** The server that StubServers started. */
    public static QuoteSdkServer instance() {
        return running;
    }

    static String section(String config, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>(.*?)</string", Pattern.DOTALL).matcher(config);
        return m.find() ? m.group(1) : "";
    }

    QuoteSdkServer(String config, File dir) throws IOException {
        running = this;
        this.dir = dir;
        Matcher m = Pattern.compile("name=\"sdk_server_list\">([^<]*)<").matcher(config);
        if (!m.find()) {
            throw new IllegalStateException("no sdk_server_list setting");
        }
        serverList = m.group(1);
        List<Integer> httpPorts = new ArrayList<>();
        int tcp = -1;
        Matcher a = Pattern.compile("(http|tcp)://127\\.0\\.0\\.1:(\\d+)").matcher(serverList + section(config, "sdk_auth_servers"));
        while (a.find()) {
            int port = Integer.parseInt(a.group(2));
            if (a.group(1).equals("tcp")) {
                tcp = port;
            } else if (!httpPorts.contains(port)) {
                httpPorts.add(port);
            }
        }
        httpPort = httpPorts.get(0);
        pushPort = tcp;
        load();
        Matcher tls = Pattern.compile("https://127\\.0\\.0\\.1:(\\d+)").matcher(com.drateto.quote.QuoteSnapshotTest.TLS_SITE);
        if (tls.find()) {
            httpPorts.add(-Integer.parseInt(tls.group(1)));
        }
        for (int i = 0; i < httpPorts.size(); i++) {
            final int delay = httpPorts.get(i) < 0 ? 0 : i * 300;
            final int port = Math.abs(httpPorts.get(i));
            HttpServer server = httpPorts.get(i) < 0 ? tlsServer(port) : HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    requests.add(port + " " + exchange.getRequestURI().getPath());
                    try {
                        serve(exchange, delay);
                    } catch (RuntimeException e) {
                        HttpStubServer.reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
                    }
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        pushSocket = new ServerSocket();
        pushSocket.bind(new InetSocketAddress("127.0.0.1", pushPort));
        Thread acceptor = new Thread(this::accept, "QuoteSdkServer push");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The TLS site (QuoteSnapshotTest.TLS_SITE): its key and certificate are in tls.p12 (password "stubtls"). */
    private HttpsServer tlsServer(int port) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(new File(dir, "tls.p12"))) {
                keys.load(in, "stubtls".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stubtls".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void load() throws IOException {
        for (String line : lines(new File(dir, "stocks.txt"))) {
            String[] f = line.split("\\|", -1);
            Stock s = new Stock();
            s.code = f[0];
            s.name = f[1];
            s.market = f[2];
            s.subtype = f[3];
            s.preClose = cents(f[4]);
            s.open = cents(f[5]);
            s.high = cents(f[6]);
            s.low = cents(f[7]);
            s.last = cents(f[8]);
            s.volume = Long.parseLong(f[9]);
            s.amount = Long.parseLong(f[10]);
            s.linked = f[11];
            s.openInterest = f.length > 12 ? Long.parseLong(f[12]) : 0;
            stocks.put(s.code, s);
        }
        tokens.addAll(lines(new File(dir, "tokens.txt")));
    }

    static List<String> lines(File file) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                out.add(line.trim());
            }
        }
        return out;
    }

    static long cents(String price) {
        return new BigDecimal(price).movePointRight(2).longValueExact();
    }

    static String b93(long v) {
        if (v < 0) {
            return "~" + b93(-v);
        }
        StringBuilder sb = new StringBuilder();
        do {
            sb.insert(0, (char) ('!' + v % 93));
            v /= 93;
        } while (v > 0);
        return sb.toString();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex, int delay) throws IOException {
        String path = ex.getRequestURI().getPath();
        String token = ex.getRequestHeaders().getFirst("token");
        String op = path.replaceFirst("^/v\\d", "");
        if (op.equals("/service/ping")) {
            sleep(delay);
            text(ex, 200, "pong");
        } else if (op.equals("/service/echo")) {
            if (token == null || !tokens.contains(token)) {
                text(ex, 401, "unknown token");
                return;
            }
            ex.getResponseHeaders().set("version", "quote 3.1.0");
            text(ex, 200, "");
        } else if (!op.startsWith("/logs/") && (token == null || !tokens.contains(token))) {
            text(ex, 401, "token not issued: " + token);
        } else if (op.equals("/service/getAppServerIP")) {
            ex.getResponseHeaders().set("timestamp", Long.toString(serverList.hashCode() & 0xffffffffL));
            text(ex, 200, serverListJson());
        } else if (op.equals("/service/xrStock")) {
            text(ex, 200, "");
        } else if (op.equals("/quote")) {
            StringBuilder sb = new StringBuilder();
            for (String code : header(ex, "code").split(",")) {
                Stock s = stock(code.toLowerCase());
                if (s != null) {
                    sb.append(sb.length() > 0 ? "\u0003" : "").append(quote(s, 0));
                }
            }
            text(ex, 200, sb.toString());
        } else if (op.equals("/quotentrd5") || op.equals("/quotentrd10")) {
            Stock s = stock(header(ex, "code").split(",")[0].toLowerCase());
            text(ex, s == null ? 404 : 200, s == null ? "unknown code " + header(ex, "code") : quote(s, op.endsWith("10") ? 10 : 5));
        } else if (op.equals("/tick_l2")) {
            Stock s = stock(header(ex, "code").toLowerCase());
            text(ex, s == null ? 404 : 200, s == null ? "unknown code " + header(ex, "code") : ticks(s, header(ex, "fields")));
        } else if (op.matches(".*/(snap|list/self)/[^/]+")) {
            StringBuilder sb = new StringBuilder();
            for (String code : op.substring(op.lastIndexOf('/') + 1).split("[_,]")) {
                Stock s = stocks.get(code);
                if (s == null || !s.market.equals("cff")) {
                    text(ex, 404, "unknown futures code " + code);
                    return;
                }
                sb.append(sb.length() > 0 ? "\n" : "").append(cffRow(s, query(ex, "select")));
            }
            text(ex, 200, sb.toString());
        } else if (op.startsWith("/dayk/")) {
            File file = new File(dir, "dayk/" + op.substring(6) + ".txt");
            if (!file.isFile()) {
                text(ex, 404, "no day bars for " + op.substring(6));
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (String line : lines(file)) {
                String[] f = line.split(",");
                sb.append(sb.length() > 0 ? "\u0003" : "").append(f[0]);
                for (int i = 1; i <= 4; i++) {
                    sb.append('\u0002').append(b93(cents(f[i])));
                }
                sb.append('\u0002').append(b93(Long.parseLong(f[5]))).append('\u0002').append(b93(Long.parseLong(f[6])));
            }
            text(ex, 200, sb.toString());
        } else if (op.startsWith("/logs/") && ex.getRequestMethod().equals("POST")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(body);
            int n = 0;
            while (m.find()) {
                uploadedLogs.add(m.group());
                n++;
            }
            text(ex, n > 0 ? 200 : 400, n > 0 ? "stored " + n : "no actions in upload");
        } else {
            text(ex, 404, "unknown quote SDK endpoint " + path);
        }
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getQuery();
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(q == null ? "" : q);
        return m.find() ? m.group(1) : "";
    }

    /** A futures snapshot row: the asked fields' values in the asked order; an unknown field fails naming it. */
    synchronized String cffRow(Stock s, String select) {
        List<String> v = new ArrayList<>();
        for (String field : select.split(",")) {
            v.add(switch (field) {
                case "code" -> s.code;
                case "name" -> s.name;
                case "last" -> BigDecimal.valueOf(s.last, 2).toPlainString();
                case "open" -> BigDecimal.valueOf(s.open, 2).toPlainString();
                case "high" -> BigDecimal.valueOf(s.high, 2).toPlainString();
                case "low" -> BigDecimal.valueOf(s.low, 2).toPlainString();
                case "preclose" -> BigDecimal.valueOf(s.preClose, 2).toPlainString();
                case "volume" -> Long.toString(s.volume);
                case "amount" -> Long.toString(s.amount);
                case "openinterest" -> Long.toString(s.openInterest);
                default -> throw new IllegalArgumentException("unknown cff field " + field);
            });
        }
        return String.join(",", v);
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        HttpStubServer.reply(ex, status, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private String serverListJson() {
        StringBuilder sb = new StringBuilder("{\"quote\":{");
        String sep = "";
        for (String entry : serverList.split("@")) {
            String[] kv = entry.split(";");
            if (kv.length < 2) {
                continue;
            }
            sb.append(sep).append('"').append(kv[0]).append("\":[");
            String s2 = "";
            for (String ip : kv[1].split(",")) {
                sb.append(s2).append("{\"ip\":\"").append(ip).append("\"}");
                s2 = ",";
            }
            sb.append(']');
            sep = ",";
        }
        return sb.append("}}").toString();
    }

    /**
     * The stock of a code such as "300750.sz": its row of stocks.txt, or else (made once) its row of the
     * market stub's stock table (stubs/data/stocks.txt, "SZ300750"). Either way its ticks begin with the day's
     * ticks that the market stub made for that row (MoreQuoteHandlers.ticksOf), in cents and shares; a stock
     * made from the table takes its open, high, low and last from them.
     */
    synchronized Stock stock(String code) {
        String[] c = code.split("\\.");
        QuoteHandlers table = QuoteHandlers.instance();
        String rowCode = c.length == 2 ? c[1].toUpperCase() + c[0] : "";
        QuoteHandlers.Stock row = table == null ? null : table.stocks.get(rowCode);
        Stock s = stocks.get(code);
        boolean made = s == null && row != null;
        if (made) {
            s = new Stock();
            s.code = code;
            s.name = row.name;
            s.market = c[1];
            s.subtype = "stock";
            s.linked = "";
            s.preClose = s.open = s.high = s.low = s.last = yuanCents(row.preClose, row.decimals);
            s.volume = row.volume * 100L;
            s.amount = row.amount;
            stocks.put(code, s);
        }
        if (s != null && !s.seeded && row != null) {
            s.seeded = true;
            List<String[]> day = new ArrayList<>();
            for (int[] t : MoreQuoteHandlers.of(table).ticksOf(rowCode)) {
                long p = yuanCents(t[1], row.decimals);
                day.add(new String[]{t[3] == 1 ? "B" : "S", String.format("%06d", t[0]), Long.toString(t[2] * 100L), BigDecimal.valueOf(p, 2).toPlainString()});
                if (made) {
                    s.open = day.size() == 1 ? p : s.open;
                    s.high = Math.max(s.high, p);
                    s.low = Math.min(s.low, p);
                    s.last = p;
                }
            }
            s.ticks.addAll(day);
        }
        return s;
    }

    private static long yuanCents(int value, int decimals) {
        return BigDecimal.valueOf(value, decimals).setScale(2, RoundingMode.HALF_UP).unscaledValue().longValue();
    }

    /** The snapshot of s in key order; levels > 0 adds that many book levels per side. */
    synchronized String quote(Stock s, int levels) {
        List<String> v = new ArrayList<>(List.of(s.code, s.name, s.market, s.subtype,
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), b93(s.preClose), b93(s.open), b93(s.high),
                b93(s.low), b93(s.last), b93(s.volume), b93(s.amount), b93(s.ticks.size()), s.linked));
        v.add(book(s, levels, -1, levels == 10));
        v.add(book(s, levels, 1, levels == 10));
        return String.join("\u0002", v);
    }

    /**
     * Book levels one cent apart from the last price: side -1 bids below, 1 offers above. plain
     * (10-level replies and hk pushes) writes decimals, otherwise base93.
     */
    static String book(Stock s, int levels, int side, boolean plain) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= levels; i++) {
            long price = s.last + side * i;
            long vol = (s.volume / 1000 / i / 100 + 1) * 100;
            String level = plain
                    ? BigDecimal.valueOf(price, 2).toPlainString() + "~" + vol : b93(price) + "~" + b93(vol);
            sb.append(i > 1 ? "\u0001" : "").append(level);
        }
        return sb.toString();
    }

    /** The newest ticks ("begin,count,order" asks count of them), oldest first, "side~time~volume~price" split by \u0003. */
    synchronized String ticks(Stock s, String range) {
        String[] r = range.split(",");
        int count = r.length > 1 ? Integer.parseInt(r[1]) : s.ticks.size();
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, s.ticks.size() - count); i < s.ticks.size(); i++) {
            sb.append(sb.length() > 0 ? "\u0003" : "").append(String.join("~", s.ticks.get(i)));
        }
        return sb.toString();
    }

    /** A trade: moves the stock, records the tick and pushes the changed fields. */
    public void trade(String code, String price, long volume, boolean buy) {
        Stock s = stock(code);
        String fields;
        synchronized (this) {
            long p = cents(price);
            boolean hk = s.market.startsWith("hk");
            s.last = p;
            s.high = Math.max(s.high, p);
            s.low = Math.min(s.low, p);
            s.volume += volume;
            s.amount += p * volume / 100;
            s.ticks.add(new String[]{buy ? "B" : "S", new SimpleDateFormat("HHmmss").format(new Date()), Long.toString(volume), BigDecimal.valueOf(p, 2).toPlainString()});
            fields = "14=" + b93(s.last) + "\u000212=" + b93(s.high) + "\u000213=" + b93(s.low) + "\u000215=" + b93(s.volume)
                    + "\u000216=" + b93(s.amount) + "\u000217=" + b93(s.ticks.size()) + "\u0002bs=" + book(s, 5, -1, hk) + "\u0002os=" + book(s, 5, 1, hk);
        }
        for (Subscriber sub : subscribers) {
            if (sub.codes.contains(code)) {
                sub.send(code, fields);
            }
        }
    }

    // ---- push ----

    /** One push connection and the codes it subscribed. */
    final class Subscriber {
        final Socket socket;
        final Set<String> codes = ConcurrentHashMap.newKeySet();
        DataOutputStream out;

        Subscriber(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String code, String fields) {
            try {
                byte[] data = deflate(fields.getBytes(StandardCharsets.UTF_8));
                out.writeUTF(code);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            subscribers.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Push connections now open. */
    public int pushConnections() {
        return subscribers.size();
    }

    /** Codes subscribed over all push connections. */
    public Set<String> subscribedCodes() {
        Set<String> all = ConcurrentHashMap.newKeySet();
        for (Subscriber s : subscribers) {
            all.addAll(s.codes);
        }
        return all;
    }

    /** Drops every push connection (a lost network). */
    public void dropPushConnections() {
        for (Subscriber s : subscribers) {
            s.close();
        }
    }

    private void accept() {
        while (true) {
            try {
                final Socket socket = pushSocket.accept();
                Thread t = new Thread(() -> session(socket), "QuoteSdkServer push session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void session(Socket socket) {
        Subscriber sub = new Subscriber(socket);
        try {
            sub.out = new DataOutputStream(socket.getOutputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null || !line.startsWith("AUTH ") || !tokens.contains(line.substring(5))) {
                socket.close();
                return;
            }
            subscribers.add(sub);
            while ((line = in.readLine()) != null) {
                String[] codes = line.length() > 6 ? line.substring(line.indexOf(' ') + 1).split(",") : new String[0];
                for (String code : codes) {
                    Stock s = line.startsWith("SUB ") ? stock(code) : null;
                    if (s != null) {
                        sub.codes.add(code);
                        sub.send(code, "14=" + b93(s.last) + "\u000215=" + b93(s.volume));
                    } else if (line.startsWith("UNSUB ")) {
                        sub.codes.remove(code);
                    }
                }
            }
        } catch (IOException ignored) {
        }
        sub.close();
    }

    static byte[] deflate(byte[] data) {
        Deflater d = new Deflater();
        d.setInput(data);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }
}
