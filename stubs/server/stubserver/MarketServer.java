/*
 * Stand-in for the app's dispatch and market (quote) socket servers, on the ports of the settings
 * dispatch_servers and quote_servers (src/main/res/values/config.xml). Frames as in Frames.java;
 * every request frame gets one reply frame, in order, with the request's marker.
 * Dispatch ports answer 1000/10001 and 2925 only; market ports answer everything, the n-th
 * quote_servers address (from 0) n * 300 ms late (a farther mirror, so the app's race keeps the first):
 * - 1000/10001 (string version, string appId, byte clientType, byte vip) -> string[] market servers
 *   (quote_servers), string[] trade servers (trade_servers).
 * - 2925 heartbeat (any body) -> the body back; counted in heartbeats.
 * - 2946 client data -> the data to send back with later trade batches (a session id when empty).
 * - 2963 -> int server date yyyyMMdd.
 * - 2972: byte 2, then one sub-packet (short type, short 0, short length, body); the reply is byte 2
 *   and a sub-packet of the same type. 125 key exchange -> int key version, string RSA public key
 *   (Base64 X.509). 130 login (string phone, bytes RSA(PKCS1) of md5(password) hex, byte,
 *   string JSON) against stubs/data/accounts.txt (a phone registered for trade: its communication password
 *   there, which 11108 changes) -> byte result (0 ok, 1 wrong phone or password,
 *   2 login type not served, 3 password not readable: exchange keys again), long rights,
 *   int[] time limits (short count), string JSON {realuname, sse_cloud_token}. 151 token -> byte 0 and
 *   string {"token":...} of the account logged in on this connection, byte 1 when none.
 * - 2986 (int) -> int 1, long server time (ms).
 * - 3000 statistics: byte 1, sub-packet 103 (user, phone, app id, time, int bytes, then per action
 *   int tag, string json, short start, short end) is kept in statistics -> byte 2, sub-packet 104
 *   with byte 1 (detailed statistics on).
 * - anything else goes to QuoteHandlers; a type nobody serves answers an error naming it.
 * push() sends a message (marker 0, type PUSH_MESSAGE: byte kind, int id, string content, string url,
 * long time ms) to every connection logged in.
 */
package stubserver;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;

public final class MarketServer {
    /** Frame type of a pushed message. */
    public static final int PUSH_MESSAGE = 3005;

    private static MarketServer running;

    final List<String> marketServers;
    final List<String> tradeServers;
    final Map<String, String[]> accounts = new HashMap<>();
    /** The communication password of a phone registered for trade (the trade stub's), null for others. */
    volatile java.util.function.Function<String, String> phonePasswords = phone -> null;
    final KeyPair keys;
    final QuoteHandlers quotes;
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Statistics reports received, "user|phone|appId|time|actions". */
    public final List<String> statistics = new CopyOnWriteArrayList<>();
    /** Heartbeats (2925) received on every port. */
    public final AtomicInteger heartbeats = new AtomicInteger();
    /** Connections accepted so far, by port. */
    public final Map<Integer, AtomicInteger> accepted = new ConcurrentHashMap<>();
    /** While true the server reads requests and answers none (a stalled server). */
    public volatile boolean holding;
    /** How late the dispatch ports answer, ms (a slow dispatch server). */
    public volatile int dispatchDelay;
    private final AtomicInteger ids = new AtomicInteger();

    /** The server that StubServers started. */
    public static MarketServer instance() {
        return running;
    }

    /** Every item of the string-array of that name. */
    static List<String> items(String config, String name) {
        Matcher m = Pattern.compile("<string-array name=\"" + name + "\">(.*?)</string-array>", Pattern.DOTALL).matcher(config);
        List<String> out = new ArrayList<>();
        if (m.find()) {
            Matcher item = Pattern.compile("<item>([^<]*)</item>").matcher(m.group(1));
            while (item.find()) {
                out.add(item.group(1).trim());
            }
        }
        return out;
    }

    MarketServer(String config, File dir) throws IOException {
        running = this;
        marketServers = items(config, "quote_servers");
        tradeServers = items(config, "trade_servers");
        for (String line : Files.readAllLines(new File(dir, "accounts.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isBlank()) {
                String[] f = line.split("\\|");
                accounts.put(f[0], f);
            }
        }
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            keys = gen.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        quotes = new QuoteHandlers(dir);
        for (String address : items(config, "dispatch_servers")) {
            listen(address, true, 0);
        }
        for (int i = 0; i < marketServers.size(); i++) {
            listen(marketServers.get(i), false, i * 300);
        }
    }

    private void listen(String address, boolean dispatch, int delay) throws IOException {
        int port = Integer.parseInt(address.split(":")[1]);
        ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress("127.0.0.1", port));
        accepted.put(port, new AtomicInteger());
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Session s = new Session(server.accept(), dispatch, delay);
                    accepted.get(port).incrementAndGet();
                    Thread st = new Thread(s::run, "MarketServer session");
                    st.setDaemon(true);
                    st.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "MarketServer " + address);
        t.setDaemon(true);
        t.start();
    }

    /** Connections open now on the market ports. */
    public int marketConnections() {
        int n = 0;
        for (Session s : sessions) {
            n += s.dispatch ? 0 : 1;
        }
        return n;
    }

    /** Closes every connection (a lost network). */
    public void dropConnections() {
        for (Session s : sessions) {
            s.close();
        }
    }

    /** Pushes a message to every connection logged in; returns how many got it. */
    public int push(int kind, String content, String url) {
        byte[] body = new Frames.Out().u8(kind).i32(ids.incrementAndGet()).str(content).str(url)
                .i64(System.currentTimeMillis()).bytes();
        int n = 0;
        for (Session s : sessions) {
            if (s.phone != null && s.send(Frames.encode(0, PUSH_MESSAGE, 0, body))) {
                n++;
            }
        }
        return n;
    }

    /** One client connection and what it has told the server. */
    final class Session {
        final Socket socket;
        final boolean dispatch;
        final int delay;
        OutputStream out;
        /** Phone of the account logged in here, and its token. */
        volatile String phone;
        String token;
        byte[] clientData;

        Session(Socket socket, boolean dispatch, int delay) {
            this.socket = socket;
            this.dispatch = dispatch;
            this.delay = delay;
        }

        void run() {
            sessions.add(this);
            try {
                out = new BufferedOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                Frames.Frame f;
                while ((f = Frames.read(in)) != null) {
                    if (f.type == 2925) {
                        heartbeats.incrementAndGet();
                    }
                    if (holding) {
                        continue;
                    }
                    byte[] reply;
                    try {
                        reply = answer(f);
                    } catch (IllegalArgumentException e) {
                        reply = Frames.error(f.marker, f.type, e.getMessage());
                    } catch (RuntimeException e) {
                        reply = Frames.error(f.marker, f.type, "function " + f.type + " failed: " + e);
                    }
                    int late = dispatch ? dispatchDelay : delay;
                    if (late > 0) {
                        try {
                            Thread.sleep(late);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    send(reply);
                }
            } catch (IOException ignored) {
            }
            close();
        }

        synchronized boolean send(byte[] frame) {
            try {
                out.write(frame);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        byte[] answer(Frames.Frame f) {
            Frames.In in = new Frames.In(f.body);
            Frames.Out out = new Frames.Out();
            if (f.type == 1000 || f.type == 10001) {
                out.strs(marketServers).strs(tradeServers);
            } else if (f.type == 2925) {
                out.raw(f.body);
            } else if (dispatch) {
                return Frames.error(f.marker, f.type, "dispatch server does not serve function " + f.type);
            } else if (f.type == 2946) {
                if (f.body.length > 0) {
                    clientData = f.body;
                } else if (clientData == null) {
                    clientData = ("session-" + ids.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
                }
                out.raw(clientData);
            } else if (f.type == 2963) {
                out.i32(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));
            } else if (f.type == 2972) {
                in.u8();
                int sub = in.u16();
                in.u16();
                Frames.In body = new Frames.In(in.raw(in.u16()));
                Frames.Out reply = sub == 125 ? new Frames.Out().i32(1).str(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                        : sub == 130 ? login(body)
                        : sub == 151 ? (phone == null ? new Frames.Out().u8(1) : new Frames.Out().u8(0).str("{\"token\":\"" + token + "\"}"))
                        : null;
                if (reply == null) {
                    return Frames.error(f.marker, f.type, "unknown function 2972-" + sub);
                }
                out.u8(2).sub(sub, reply);
            } else if (f.type == 2986) {
                out.i32(1).i64(System.currentTimeMillis());
            } else if (f.type == 3000) {
                in.u8();
                if (in.u16() != 103) {
                    return Frames.error(f.marker, f.type, "unknown function 3000 statistics type");
                }
                in.u16();
                Frames.In body = new Frames.In(in.raw(in.u16()));
                String report = body.str() + "|" + body.str() + "|" + body.str() + "|" + body.str();
                body.i32();
                int actions = 0;
                while (body.remaining() > 0) {
                    body.i32();
                    body.str();
                    body.u16();
                    body.u16();
                    actions++;
                }
                statistics.add(report + "|" + actions);
                out.u8(2).sub(104, new Frames.Out().u8(1));
            } else {
                byte[] body = quotes.answer(f.type, in, this);
                if (body == null) {
                    return Frames.error(f.marker, f.type, "unknown function " + f.type);
                }
                out.raw(body);
            }
            return Frames.encode(f.marker, f.type, 0, out.bytes());
        }

        private Frames.Out login(Frames.In body) {
            String tryPhone = body.str();
            byte[] secret = body.bytes();
            body.u8();
            String json = body.str();
            Frames.Out out = new Frames.Out();
            if (json.contains("\"captcha\"")) {
                return out.u8(2).i64(0).u16(0).str("");
            }
            String md5 = null;
            // 8627's form (no password, the fields {"mobile": phone}): the broker vouches for its registered phone
            if (secret.length > 0 || !json.contains("\"mobile\"")) {
                try {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                    md5 = new String(cipher.doFinal(secret), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    return out.u8(3).i64(0).u16(0).str("");
                }
            }
            String[] account = accounts.get(tryPhone);
            String password = account == null ? null : phonePasswords.apply(tryPhone);
            if (account == null || md5 != null && !md5(password != null ? password : account[1]).equals(md5)) {
                return out.u8(1).i64(0).u16(0).str("");
            }
            phone = tryPhone;
            token = "tk" + ids.incrementAndGet() + "-" + md5(tryPhone + System.nanoTime()).substring(0, 8);
            return out.u8(0).i64(Long.parseLong(account[3])).u16(0)
                    .str("{\"realuname\":\"" + account[2] + "\",\"sse_cloud_token\":\"" + token + "\"}");
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
