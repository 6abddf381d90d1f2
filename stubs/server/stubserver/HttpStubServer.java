/*
 * Stand-in for the app's HTTP servers: serves the files under stubs/data/http by path, and the
 * routes that other stub parts add (addRoute) for answers computed from kept state.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class HttpStubServer {
    private final HttpServer server;
    private final File root;
    /** While true, the files' replies wait (a slow server) and go out once it is false again. */
    public volatile boolean holding;

    HttpStubServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Answers requests whose path starts with prefix with handler. */
    public void addRoute(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        while (holding) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            reply(exchange, 404, ("no such file: " + path).getBytes("UTF-8"), "text/plain; charset=utf-8");
            return;
        }
        String type = path.endsWith(".json") ? "application/json; charset=utf-8" : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        reply(exchange, 200, Files.readAllBytes(file.toPath()), type);
    }

    /** Sends a whole reply and closes the exchange. */
    public static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        InputStream in = exchange.getRequestBody();
        while (in.read() >= 0) {
            // drain the request
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
