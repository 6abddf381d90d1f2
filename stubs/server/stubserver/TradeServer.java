/*
 * Stand-in for the broker's trade server (the address the dispatch server's 1000 reply hands out,
 * config.xml trade_servers). Frames as the app's BatchRequest writes them: marker, type (2 bytes
 * little-endian), flag, 0, body length (2 bytes little-endian), body; every frame gets one reply
 * frame of the same type and marker, in order. Types: 13 key exchange (client: version string,
 * int, phone string, 16-byte key, int; strings with a 2-byte length; reply: verified byte, 16-byte
 * server random, the random AES-encrypted with MD5(random + phone password + client key), key
 * index int; that MD5 is the session key), 12 trade message (AES/ECB/PKCS5 with the session key
 * once set), 15 trade message in clear, 1 keep-alive. A trade message is text: records split by
 * \u0003, each record "\u0001key=value" fields closed by \u0001; the first record is the header
 * (21000 function, 21009 error, 1289 row total, 21010 session token), the others rows.
 * State is the TradeBook (stubs/data/trade). A function it does not know answers an error naming it.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class TradeServer {
    public final int port;
    public volatile TradeBook book;
    /** broker_id of the app build (config.xml), whose server this stands in for. */
    volatile String broker = "0";
    private final File dataDir;
    /** Session token -> fund account. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Session token -> the phone it logged in from (2002). */
    final Map<String, String> sessionPhones = new ConcurrentHashMap<>();
    /** The 1030 id of the 认证口令 (R.string.RZKL_ID, the app's trade_verify_ids): 1031 must be the account's 1324. */
    static final String AUTHENTICATION = "RZKL ID";
    /** Session keys handed out, newest last (a reconnecting client keeps its key). */
    final List<byte[]> keys = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public TradeServer(int port, File dataDir) throws IOException {
        this.port = port;
        this.dataDir = dataDir;
        this.book = withAreas(new TradeBook(dataDir));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s), "trade-stub-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "trade-stub");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the book again from stubs/data/trade (a test's fresh state); logins end. */
    public void reset() throws IOException {
        book = withAreas(new TradeBook(dataDir));
        sessions.clear();
        sessionPhones.clear();
    }

    /** The book with the trade areas' shareholder accounts, securities and holdings joined: a customer has them all from the login. */
    static TradeBook withAreas(TradeBook b) {
        TradeAreaOne.STATE.load(b);
        TradeAreaTwo.STATE.load(b);
        TradeOptions.STATE.load(b);
        return b;
    }

    private void serve(Socket s) {
        byte[] key = null;
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[7];
            while (true) {
                in.readFully(head);
                int type = (head[1] & 255) | (head[2] & 255) << 8;
                byte[] body = new byte[(head[5] & 255) | (head[6] & 255) << 8];
                in.readFully(body);
                byte[] reply;
                if (type == 13) {
                    byte[][] exchange = keyExchange(body);
                    reply = exchange[0];
                    if (exchange[1] != null) {
                        key = exchange[1];
                    }
                } else if (type == 12 || type == 15) {
                    String text;
                    if (type == 12 && body.length > 0 && key == null) {
                        key = findKey(body);
                    }
                    byte[] clear = type == 12 && key != null && body.length > 0 ? aes(Cipher.DECRYPT_MODE, "PKCS5Padding", key, body) : body;
                    if (clear == null) {
                        text = error("", "\u6570\u636e\u65e0\u6cd5\u89e3\u5bc6\uff0c\u8bf7\u91cd\u65b0\u9a8c\u8bc1\u624b\u673a");
                    } else {
                        text = clear.length == 0 ? "" : handle(new String(clear, StandardCharsets.UTF_8));
                    }
                    reply = text.getBytes(StandardCharsets.UTF_8);
                    if (type == 12 && key != null) {
                        reply = aes(Cipher.ENCRYPT_MODE, "PKCS5Padding", key, reply);
                    }
                } else {
                    reply = new byte[0];
                }
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(head, 0, 5);
                frame.write(reply.length & 255);
                frame.write(reply.length >> 8 & 255);
                frame.write(reply);
                out.write(frame.toByteArray());
                out.flush();
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }

    private byte[] findKey(byte[] body) {
        for (int i = keys.size() - 1; i >= 0; i--) {
            byte[] clear = aes(Cipher.DECRYPT_MODE, "PKCS5Padding", keys.get(i), body);
            if (clear != null && clear.length > 0 && clear[0] == 1) {
                return keys.get(i);
            }
        }
        return null;
    }

    /** Reply body and session key (null when the phone is unknown) of a key exchange. */
    byte[][] keyExchange(byte[] body) {
        int pos = 0;
        int len = (body[pos] & 255) | (body[pos + 1] & 255) << 8;
        pos += 2 + len + 4;
        len = (body[pos] & 255) | (body[pos + 1] & 255) << 8;
        String phone = new String(body, pos + 2, len, StandardCharsets.UTF_8);
        pos += 2 + len;
        byte[] clientKey = new byte[16];
        System.arraycopy(body, pos, clientKey, 0, 16);
        String password = book.phonePassword(phone);
        byte[] reply = new byte[37];
        if (password == null) {
            return new byte[][] {reply, null};
        }
        byte[] serverRandom = new byte[16];
        random.nextBytes(serverRandom);
        byte[] pwd = password.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.writeBytes(serverRandom);
        all.writeBytes(pwd);
        all.writeBytes(clientKey);
        byte[] sessionKey;
        try {
            sessionKey = MessageDigest.getInstance("MD5").digest(all.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        keys.add(sessionKey);
        int index = keys.size();
        reply[0] = 1;
        System.arraycopy(serverRandom, 0, reply, 1, 16);
        System.arraycopy(aes(Cipher.ENCRYPT_MODE, "NoPadding", sessionKey, serverRandom), 0, reply, 17, 16);
        for (int i = 0; i < 4; i++) {
            reply[33 + i] = (byte) (index >> (8 * i));
        }
        return new byte[][] {reply, sessionKey};
    }

    static byte[] aes(int mode, String padding, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/" + padding);
            c.init(mode, new SecretKeySpec(key, "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- trade messages ----

    static Map<String, String> parseRecord(String record) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String f : record.split("\u0001")) {
            int eq = f.indexOf('=');
            if (eq > 0) {
                fields.put(f.substring(0, eq), f.substring(eq + 1));
            }
        }
        return fields;
    }

    static String format(Map<String, String> header, List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder();
        appendRecord(b, header);
        for (Map<String, String> row : rows) {
            b.append('\u0003');
            appendRecord(b, row);
        }
        return b.toString();
    }

    private static void appendRecord(StringBuilder b, Map<String, String> record) {
        for (Map.Entry<String, String> e : record.entrySet()) {
            b.append('\u0001').append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        b.append('\u0001');
    }

    static String error(String function, String message) {
        Map<String, String> h = new LinkedHashMap<>();
        h.put("21000", function);
        h.put("21009", message);
        return format(h, List.of());
    }

    static Map<String, String> row(String... keyValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            r.put(keyValues[i], keyValues[i + 1]);
        }
        return r;
    }

    /** The rows (records after the header) of the message being answered on this thread. */
    static final ThreadLocal<List<Map<String, String>>> REQUEST_ROWS = ThreadLocal.withInitial(ArrayList::new);

    /** Answers one trade message. */
    String handle(String text) {
        String[] records = text.split("\u0003", -1);
        Map<String, String> req = parseRecord(records[0]);
        REQUEST_ROWS.get().clear();
        for (int i = 1; i < records.length; i++) {
            REQUEST_ROWS.get().add(parseRecord(records[i]));
        }
        String f = req.getOrDefault("21000", "");
        Map<String, String> header = row("21000", f);
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            if (!answerPublic(f, req, header, rows)) {
                String account = sessions.get(req.getOrDefault("21010", ""));
                if (account == null) {
                    return error(f, "\u4f1a\u8bdd\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                }
                if (!answerAccount(f, account, req, header, rows)) {
                    return error(f, "\u4e0d\u652f\u6301\u7684\u529f\u80fd\u53f7" + f);
                }
                book.name(f, rows);
            }
        } catch (TradeBook.TradeError e) {
            return error(f, e.getMessage());
        }
        return page(req, header, rows);
    }

    /** Applies 1206 offset / 1277 count and sets the 1289 row total. */
    private static String page(Map<String, String> req, Map<String, String> header, List<Map<String, String>> rows) {
        int total = rows.size();
        int from = parse(req.get("1206"), 0);
        int count = parse(req.get("1277"), total);
        from = Math.min(Math.max(from, 0), total);
        header.put("1289", String.valueOf(total));
        return format(header, rows.subList(from, Math.min(total, from + Math.max(count, 0))));
    }

    private static int parse(String s, int dflt) {
        try {
            return s == null || s.isBlank() ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The trade areas' function groups, asked after the core functions. */
    static final List<TradeFunctions> AREAS = new java.util.ArrayList<>();
    static { AREAS.add(new TradeMargin()); }
    static { AREAS.add(TradeAreaOne.STATE); }
    static { AREAS.add(TradeAreaTwo.STATE); }
    static { AREAS.add(TradeOptions.STATE); }
    static { AREAS.add(TradeFunds.STATE); }

    /** Functions answered before an account login; false when f is not one of them. */
    private boolean answerPublic(String f, Map<String, String> req, Map<String, String> header, List<Map<String, String>> rows)
            throws TradeBook.TradeError {
        switch (f) {
            case "13028": { // phone registration: the communication password goes out by SMS
                String phone = req.getOrDefault("2002", "");
                if (phone.length() != 11) {
                    throw new TradeBook.TradeError("\u624b\u673a\u53f7\u7801\u9519\u8bef");
                }
                System.out.println("[trade stub] SMS to " + phone + ": " + book.registerPhone(phone));
                return true;
            }
            case "13008": { // the branch mode of the build's broker (f13008.txt)
                Map<String, String> mode = TradeBook.find(book.tables.get("13008"), "broker", broker);
                header.put("32003", (mode != null ? mode : TradeBook.find(book.tables.get("13008"), "broker", "0")).get("32003"));
                return true;
            }
            case "12010": // account types of the login page
                rows.addAll(book.table("12010", ""));
                return true;
            case "12002": { // account login
                Map<String, String> a = book.login(req.getOrDefault("1016", ""), req.getOrDefault("1208", ""));
                String branch = req.getOrDefault("1011", "");
                if (!branch.isEmpty() && !a.get("1011").equals(branch)) { // a named branch is the account's (accounts.txt 1011)
                    throw new TradeBook.TradeError("\u8425\u4e1a\u90e8\u9519\u8bef");
                }
                if (AUTHENTICATION.equals(req.get("1030")) && !a.get("1324").equals(req.get("1031"))) {
                    throw new TradeBook.TradeError("\u8ba4\u8bc1\u53e3\u4ee4\u9519\u8bef");
                }
                String token = Long.toHexString(random.nextLong());
                sessions.put(token, a.get("1016"));
                sessionPhones.put(token, req.getOrDefault("2002", ""));
                header.put("21010", token);
                header.put("1115", a.get("1115"));
                header.put("1326", a.get("1326"));
                header.put("1322", a.get("1322"));
                rows.addAll(book.shareholders(a.get("1016")));
                for (Map<String, String> n : book.table("12002", a.get("1016"))) { // the account's post-login notices, but for agreements (1864) it has signed
                    if (!TradeAreaOne.eSigned(book, a.get("1016"), n.get("1864"))) {
                        rows.add(n);
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** The text of a permission's agreement (f12474.txt 1925 code, 1208 text). */
    private String agreement(String permission) {
        List<Map<String, String>> table = book.table("12474", "");
        for (Map<String, String> r : table == null ? List.<Map<String, String>>of() : table) {
            if (permission.equals(r.get("1925"))) {
                return r.get("1208");
            }
        }
        return "";
    }

    /** Functions of a logged-in account; false when the book has nothing for f. */
    private boolean answerAccount(String f, String account, Map<String, String> req, Map<String, String> header,
            List<Map<String, String>> rows)
            throws TradeBook.TradeError {
        String from = req.getOrDefault("1022", book.today), to = req.getOrDefault("1023", book.today);
        switch (f) {
            case "11104":
                rows.add(book.funds(account));
                return true;
            case "11102":
                rows.add(book.stock(req.getOrDefault("1036", "")));
                return true;
            case "11110":
                rows.add(row("1061", book.maxQuantity(account, req.get("1026"), req.getOrDefault("1036", ""),
                        req.getOrDefault("1019", ""), req.get("1041"))));
                return true;
            case "11116":
                rows.add(row("1042", book.order(account, req.get("1026"), req.get("1021"), req.getOrDefault("1019", ""),
                        req.getOrDefault("1036", ""), req.get("1041"), req.getOrDefault("1040", ""), "1".equals(req.get("1552")))));
                return true;
            case "12020": // warrant exercise: 1036 warrant, 1041 exercise price, 1040 quantity
                rows.add(row("1042", book.order(account, "12", req.get("1021"), req.getOrDefault("1019", ""),
                        req.getOrDefault("1036", ""), req.get("1041"), req.getOrDefault("1040", ""), false)));
                return true;
            case "12332": { // board opening (1820 0 delisting, 1 risk warning): the agreement to sign
                String permission = "B" + req.getOrDefault("1820", "0");
                if (req.getOrDefault("1021", "").isEmpty()) { // all accounts: 1326 "exchange,account,delisting,risk|..." (3 Shanghai, 2 Shenzhen; 1 opened)
                    StringBuilder boards = new StringBuilder();
                    for (Map<String, String> h : book.shareholders(account)) {
                        String m = h.get("1021"), code = h.get("1019");
                        if (m.equals("0") || m.equals("1")) {
                            boards.append(boards.length() == 0 ? "" : "|").append(m.equals("1") ? "3," : "2,").append(code)
                                    .append(book.isSigned(account, "B0", code) ? ",1" : ",0").append(book.isSigned(account, "B1", code) ? ",1" : ",0");
                        }
                    }
                    rows.add(row("1208", agreement(permission), "1819", "1", "1326", boards.toString()));
                    return true;
                }
                if (book.isSigned(account, permission, "")) {
                    throw new TradeBook.TradeError("\u5df2\u5f00\u901a\uff0c\u65e0\u9700\u91cd\u590d\u7b7e\u7f72");
                }
                rows.add(row("1208", agreement(permission), "1819", "0"));
                return true;
            }
            case "12334": // signs it, for the listed shareholder accounts (1019 "a,b,") or the fund account
                String holders = req.getOrDefault("1019", "");
                for (String code : holders.isEmpty() ? new String[] {""} : holders.split(",")) {
                    book.sign(account, "B" + req.getOrDefault("1820", "0"), code, true);
                }
                rows.add(row("1208", "\u534f\u8bae\u7b7e\u7f72\u6210\u529f\uff0c\u5df2\u5f00\u901a"));
                return true;
            case "12476": { // one permission (1925) per shareholder account, with its state
                String permission = req.getOrDefault("1925", "");
                for (Map<String, String> h : book.shareholders(account)) {
                    boolean on = book.isSigned(account, permission, h.get("1019"));
                    rows.add(row("1019", h.get("1019"), "1021", h.get("1021"), "1043", on ? "\u5df2\u5f00\u901a" : "\u672a\u5f00\u901a",
                            "1208", agreement(permission), "1863", on ? "1" : "0", "1925", permission));
                }
                return true;
            }
            case "12478": // 1026 "0" opens, "1" withdraws the permission of the shareholder account
                book.sign(account, req.getOrDefault("1925", ""), req.getOrDefault("1019", ""), !"1".equals(req.get("1026")));
                rows.add(row("1208", "\u64cd\u4f5c\u6210\u529f"));
                return true;
            case "11114":
                book.cancel(account, req.getOrDefault("1042", ""));
                rows.add(row("1042", req.get("1042"), "1208", "\u64a4\u5355\u8bf7\u6c42\u5df2\u63d0\u4ea4"));
                return true;
            case "11132":
                rows.addAll(book.orders(account, book.today, book.today, true));
                return true;
            case "11134":
                rows.addAll(book.orders(account, book.today, book.today, false));
                return true;
            case "11136":
                rows.addAll(book.orders(account, from, to, false));
                return true;
            case "11140":
                rows.addAll(book.fills(account, book.today, book.today));
                return true;
            case "11142": // history deals
            case "11150": // fund flow
            case "11152": // delivery slips
            case "11164": // statement
                rows.addAll(book.fills(account, from, to));
                return true;
            case "11146":
                rows.addAll(book.holdings(account));
                return true;
            case "13070": // the 认证口令 (1324) that the account login checks: 1324 old, 1208 new
                book.changePassword(account, "1324", req.getOrDefault("1324", ""), req.get("1208"));
                header.put("1208", "\u5bc6\u7801\u4fee\u6539\u6210\u529f");
                return true;
            case "13036": // reserved info (9007), kept as the account's last 13036 row
                book.addRow("13036", row("1016", account, "9007", req.getOrDefault("9007", "")));
                header.put("1208", "\u9884\u7559\u4fe1\u606f\u8bbe\u7f6e\u6210\u529f");
                return true;
            case "11106": // trade password: 1032 new (the session proves the old one)
                book.changePassword(account, "1208", null, req.get("1032"));
                rows.add(row("1208", "\u5bc6\u7801\u4fee\u6539\u6210\u529f"));
                return true;
            case "11108": // 1349 "0" fund password, "2" the phone's communication password (2007), else 1324: 1031 old, 1033 new
                if ("2".equals(req.get("1349"))) {
                    book.changePhonePassword(sessionPhones.getOrDefault(req.getOrDefault("21010", ""), ""), req.getOrDefault("1031", ""), req.get("1033"));
                } else {
                    book.changePassword(account, "0".equals(req.get("1349")) ? "1209" : "1324", req.getOrDefault("1031", ""), req.get("1033"));
                }
                rows.add(row("1208", "\u5bc6\u7801\u4fee\u6539\u6210\u529f"));
                return true;
            case "12386": // fund commitment signed: 1090 fund, 1115 company
                book.sign(account, "F" + req.getOrDefault("1090", ""), req.getOrDefault("1115", ""), true);
                rows.add(row("1208", "\u627f\u8bfa\u4e66\u7b7e\u7f72\u6210\u529f"));
                return true;
            default: {
                for (TradeFunctions group : AREAS) {
                    if (group.answer(book, account, f, req, rows)) {
                        return true;
                    }
                }
                List<Map<String, String>> table = book.table(f, account, req);
                if (table == null) {
                    return false;
                }
                rows.addAll(table);
                return true;
            }
        }
    }
}
