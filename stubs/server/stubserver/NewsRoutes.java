/*
 * Stand-in for the update server's package files: /update/pkg/<name> answers the package of that
 * name with the size that stubs/data/http/update/version.json ("packages") gives it, so an update
 * can be downloaded whole and a package that is too small can be served as the server would.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NewsRoutes implements HttpHandler {
    private final File versionFile;

    NewsRoutes(File versionFile) {
        this.versionFile = versionFile;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst("^/update/pkg/", "");
        String json = new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(\\d+)").matcher(json);
        if (name.isEmpty() || !m.find()) {
            HttpStubServer.reply(exchange, 404, ("no such package: " + name).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            return;
        }
        byte[] body = new byte[Integer.parseInt(m.group(1))];
        byte[] head = ("PK" + name).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < body.length; i++) {
            body[i] = i < head.length ? head[i] : (byte) (i * 31 + name.length());
        }
        HttpStubServer.reply(exchange, 200, body, "application/vnd.android.package-archive");
    }
}
