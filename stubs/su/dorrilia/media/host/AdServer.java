package su.dorrilia.media.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad server: a small HTTP server on 127.0.0.1 serving a folder.
 * /ads?placement=P answers P.json, /version answers version.json, /files/NAME answers the file
 * NAME, a missing file answers 404; /event?group=G&amp;ids=I&amp;type=T is printed and answers {}.
 * Every request is kept in {@link #requests}.
 */
public class AdServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final File folder;

    public AdServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + query);
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        File file = null;
        if (path.equals("/ads")) {
            file = new File(folder, params.get("placement") + ".json");
        } else if (path.equals("/version")) {
            file = new File(folder, "version.json");
        } else if (path.startsWith("/files/")) {
            file = new File(folder, path.substring("/files/".length()));
        } else if (path.equals("/event")) {
            System.out.println("ad server: event group=" + params.get("group") + " ids=" + params.get("ids")
                    + " type=" + params.get("type"));
        }
        byte[] body = file == null ? "{}".getBytes(StandardCharsets.UTF_8)
                : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }
}
