/*
 * Stand-in for a plain HTTP endpoint of the app's servers (route /echo of HttpStubServer): answers
 * any GET or POST with JSON {"method", "path", "body", "cookie"} naming what it received, and hands
 * out a session cookie (JSESSIONID) to a client that sent none.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

final class EchoRoute implements HttpHandler {
    private final AtomicInteger sessions = new AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        JsonObject json = new JsonObject();
        json.addProperty("method", exchange.getRequestMethod());
        json.addProperty("path", exchange.getRequestURI().toString());
        json.addProperty("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        json.addProperty("cookie", cookie == null ? "" : cookie);
        if (cookie == null || !cookie.contains("JSESSIONID=")) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s" + sessions.incrementAndGet() + "; Path=/");
        }
        HttpStubServer.reply(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
