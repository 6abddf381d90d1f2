/*
 * Stand-in for the app's servers (dispatch, market, trade, HTTP, quote SDK): one program that listens
 * on 127.0.0.1 at the ports that the app's settings (src/main/res/values/config.xml) name, with
 * state loaded from stubs/data. Tests and the start command start it in-process; `main` runs it alone.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServers {
    private static StubServers running;

    /** Port of the HTTP server (the JSON, pages and files the screens fetch). */
    public final int httpPort;
    public final HttpStubServer http;
    public final TradeServer trade;

    private StubServers(File root) throws IOException {
        String config = new String(Files.readAllBytes(new File(root, "src/main/res/values/config.xml").toPath()), StandardCharsets.UTF_8);
        httpPort = port(config, "function_server_url");
        http = new HttpStubServer(httpPort, new File(root, "stubs/data/http"));
        http.addRoute("/fm/api", new FmRoutes(new File(root, "stubs/data/http/fm/programs.json"), httpPort));
        new QuoteSdkServer(config, new File(root, "stubs/data/sdk"));
        trade = new TradeServer(port(config, "trade_servers"), new File(root, "stubs/data/trade"));
        Matcher broker = Pattern.compile("name=\"broker_id\">(\\d+)<").matcher(config);
        trade.broker = broker.find() ? broker.group(1) : "0";
        http.addRoute("/echo", new EchoRoute());
        http.addRoute("/news/1", new OwnStockNewsRoute(new File(root, "stubs/data/http/news/wap/data/ipad/stock")));
        http.addRoute("/update/pkg/", new NewsRoutes(new File(root, "stubs/data/http/update/version.json")));
        new MarketServer(config, new File(root, "stubs/data")).phonePasswords = phone -> trade.book.phonePassword(phone);
    }

    /** Starts every stub server once per process; later calls return the running ones. */
    public static synchronized StubServers start() throws IOException {
        if (running == null) {
            File root = new File(System.getProperty("user.dir"));
            running = new StubServers(root);
        }
        return running;
    }

    /** The port of the first 127.0.0.1:PORT in the setting of that name. */
    static int port(String config, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>\\s*(?:<item>)?[^<]*?127\\.0\\.0\\.1:(\\d+)").matcher(config);
        if (!m.find()) {
            throw new IllegalStateException("no 127.0.0.1 port in setting " + name);
        }
        return Integer.parseInt(m.group(1));
    }

    public static void main(String[] args) throws Exception {
        StubServers servers = start();
        System.out.println("stub servers up, http on 127.0.0.1:" + servers.httpPort);
        Thread.currentThread().join();
    }
}
