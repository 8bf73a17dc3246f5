// Stand-in for the more-apps server that CallAPI asks: GET /apps?app_id=...&category=splash|exit answers the entries of
// stubs/server/apps.json (one object per line) in that category as [{"app_name", "url", "app_img"}], with app_img made an
// absolute URL of this server; GET /icons/<name>.png serves stubs/server/icons/. Paths are relative to the project root.
// Run: java stubs/server/moreapps/MoreAppsServer.java [port]   (default 8089)

package moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoreAppsServer {

    private static final Path DATA = Paths.get("stubs/server/apps.json");
    private static final Path ICONS = Paths.get("stubs/server/icons");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("More-apps server on http://localhost:" + server.getAddress().getPort() + "/apps");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/apps", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                String json = apps(queryParameter(exchange, "category"), base);
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/icons/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/icons/".length());
                Path icon = ICONS.resolve(name);
                if (name.matches("[\\w-]+\\.png") && Files.isRegularFile(icon))
                    send(exchange, 200, "image/png", Files.readAllBytes(icon));
                else
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    // Each object line of the data file keeps its JSON-escaped text; only the category is dropped and app_img prefixed.
    private static String apps(String category, String base) throws IOException {
        List<String> entries = new ArrayList<>();
        for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
            Matcher field = FIELD.matcher(line);
            String lineCategory = null;
            StringBuilder entry = new StringBuilder();
            while (field.find()) {
                String key = field.group(1);
                String value = field.group(2);
                if (key.equals("category")) {
                    lineCategory = value;
                    continue;
                }
                if (key.equals("app_img"))
                    value = base + value;
                entry.append(entry.length() == 0 ? "" : ", ").append('"').append(key).append("\": \"").append(value).append('"');
            }
            if (lineCategory != null && lineCategory.equals(category))
                entries.add("{" + entry + "}");
        }
        return "[" + String.join(",\n", entries) + "]";
    }

    private static String queryParameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null)
            return null;
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2)
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
