// Working replacement for the app's backend (Config.baseUrl, TokenRegistrationTask's POST) and
// for the update server that VersionChecker reads, serving from a data folder:
//   GET  /appservice/service/app_link/<list>/<appId>  -> <list>.json (404 when there is none)
//   POST /appservice/service/Gstore/<name>             -> keeps app_id and device_token in
//                                                        <name>.registrations, answers them as JSON
//   GET  /<name>_4.php                                  -> that text file
// It listens on 127.0.0.1: plain HTTP on port 80 for the backend, and TLS on port 443 for the update
// server's https URL, with the key that -Djavax.net.ssl.keyStore names (the build makes one for
// www.updates.example). Run: BackendServer <data folder> [http port [tls port]]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class BackendServer {

    public static HttpServer start(final File data, int port) throws IOException {
        return serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), data);
    }

    public static HttpServer startTls(final File data, int port) throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        return serve(server, data);
    }

    private static HttpServer serve(HttpServer server, final File data) {
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        boolean get = exchange.getRequestMethod().equals("GET");
        if (get && parts.length == 6 && path.startsWith("/appservice/service/app_link/")) {
            sendFile(exchange, new File(data, parts[4] + ".json"), "application/json");
        } else if (!get && parts.length == 5 && path.startsWith("/appservice/service/Gstore/")) {
            Map<String, String> fields = new HashMap<>();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
                }
            }
            String kept = "{\"app_id\":" + quote(fields.get("app_id")) + ",\"device_token\":" + quote(fields.get("device_token")) + "}";
            Files.write(new File(data, parts[4] + ".registrations").toPath(), (kept + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(exchange, 200, kept.getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (get && parts.length == 2 && path.endsWith("_4.php")) {
            sendFile(exchange, new File(data, parts[1]), "text/plain");
        } else {
            send(exchange, 404, new byte[0], "text/plain");
        }
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()), type);
        } else {
            send(exchange, 404, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
        startTls(new File(args[0]), args.length > 2 ? Integer.parseInt(args[2]) : 443);
        System.out.println("Backend stand-in serving " + args[0]);
    }
}
