/*
 * Stand-in for the finance-radio (com.pelnotra) server at the setting fm_server_url. The app sends
 * each call as GET <fm_server_url><time>&secret=<AES/ECB of the space-padded JSON, Base64>, keyed with
 * the first 16 hex digits of md5(date + time) (pelnotra Utils.getRequestURL; the app's date and time
 * patterns are blank, so both texts are empty). A call naming fm_prog_id and fm_audio_id is a play or
 * download report (their function ids are blank in the app, so the two can't be told apart) and is
 * counted per episode; a call without them is the list call and answers stubs/data/http/fm/programs.json
 * with each episode's play_count raised by its reports. Covers and audio are static files under fm/.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class FmRoutes implements HttpHandler {
    private static final Map<String, Integer> REPORTS = new ConcurrentHashMap<>();
    private final File table;
    private final String base;

    FmRoutes(File table, int port) {
        this.table = table;
        this.base = "http://127.0.0.1:" + port + "/";
    }

    /** Plays and downloads reported for one episode so far. */
    public static int reports(int progId, int audioId) {
        return REPORTS.getOrDefault(progId + "/" + audioId, 0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int at = query == null ? -1 : query.indexOf("secret=");
        if (at < 0) {
            error(exchange, "no secret parameter");
            return;
        }
        String time = URLDecoder.decode(query.substring(0, at).replaceAll("&$", ""), "UTF-8");
        JsonObject call;
        try {
            String secret = URLDecoder.decode(query.substring(at + 7), "UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(time).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
            String json = new String(cipher.doFinal(Base64.getDecoder().decode(secret)), StandardCharsets.UTF_8).trim();
            call = JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            error(exchange, "secret does not decrypt: " + e);
            return;
        }
        if (call.has("fm_prog_id") && call.has("fm_audio_id")) {
            String key = call.get("fm_prog_id").getAsString() + "/" + call.get("fm_audio_id").getAsString();
            int n = REPORTS.merge(key, 1, Integer::sum);
            reply(exchange, "{\"error_code\":0,\"count\":" + n + "}");
        } else if (call.has("mobile")) {
            JsonObject list = JsonParser.parseString(new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8)
                    .replace("{base}", base)).getAsJsonObject();
            for (JsonElement e : list.getAsJsonArray("rs")) {
                JsonObject item = e.getAsJsonObject();
                item.addProperty("play_count", item.get("play_count").getAsInt()
                        + reports(item.get("fm_prog_id").getAsInt(), item.get("fm_audio_id").getAsInt()));
            }
            reply(exchange, list.toString());
        } else {
            error(exchange, "unknown FM function '" + (call.has("function_id") ? call.get("function_id").getAsString() : "") + "'");
        }
    }

    private static String md5(String text) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        HttpStubServer.reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void error(HttpExchange exchange, String message) throws IOException {
        HttpStubServer.reply(exchange, 400, ("{\"error_code\":1,\"error\":\"" + message.replace("\"", "'") + "\"}")
                .getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
