/*
 * Serves the JSON kept per project id in stubs/server/adconfig.json over HTTP on a free loopback
 * port, with 404 for an unknown id; close() stops it at once.
 */
package configserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Replacement for the ad config server (not to be had here): HTTP on 127.0.0.1 at a free port,
 * answering GET /game/api/getadinfo?Projectid=...&Platform=android&versionName=... with the JSON
 * config kept for that project id in stubs/server/adconfig.json, and 404 for an unknown one.
 */
public final class AdConfigServer implements AutoCloseable {
    public static final File DATA = new File("stubs/server/adconfig.json");
    private final HttpServer server;

    public AdConfigServer() throws IOException {
        final JsonObject configs;
        try (Reader reader = Files.newBufferedReader(DATA.toPath(), StandardCharsets.UTF_8)) {
            configs = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game/api/getadinfo", exchange -> {
            JsonElement config = configs.get(projectId(exchange.getRequestURI().getRawQuery()));
            byte[] body = (config == null ? "unknown project" : config.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(config == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private static String projectId(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("Projectid=")) {
                return URLDecoder.decode(pair.substring("Projectid=".length()), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** The address to give AdConfigFetcher.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
