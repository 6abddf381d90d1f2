/*
 * Stand-in for the news server's own-stock news (route /news/1 of HttpStubServer, the address that
 * 自选 -> 资讯 builds: /news/1?codes=SH600000,SZ000001): the news of each code's first list page under
 * stubs/data/http/news/wap/data/ipad/stock (the pages the quote's minute chart shows), newest first.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class OwnStockNewsRoute implements HttpHandler {
    private final File stockNews;

    OwnStockNewsRoute(File stockNews) {
        this.stockNews = stockNews;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (!exchange.getRequestURI().getPath().equals("/news/1") || query == null || !query.matches("(.*&)?codes=.*")) {
            HttpStubServer.reply(exchange, 404, "no such news list".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            return;
        }
        List<JsonObject> items = new ArrayList<>();
        for (String code : query.replaceFirst("^(.*&)?codes=", "").replaceFirst("&.*", "").split(",")) {
            File page = new File(stockNews, code.length() < 4 ? "-" : code.substring(0, 2) + "/" + code.substring(code.length() - 2) + "/" + code.substring(2) + "/list/1.json");
            if (page.isFile()) {
                for (JsonElement item : JsonParser.parseString(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data")) {
                    items.add(item.getAsJsonObject());
                }
            }
        }
        items.sort(Comparator.comparing((JsonObject item) -> item.get("otime").getAsString()).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject item : items) {
            data.add(item);
        }
        JsonObject out = new JsonObject();
        out.addProperty("name", "自选股资讯");
        out.add("data", data);
        HttpStubServer.reply(exchange, 200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
