package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in service, which is not part of this project: a small HTTP server on
 * loopback. It holds the accounts that its starter registers. POST /login (name, password) answers
 * a ticket-granting ticket and the user id; POST /st (tgt, realm) answers a fresh service ticket.
 * A wrong name or password, or an unknown ticket, is refused with 401 and a JSON code and message.
 */
public final class SignInServer {
    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private final Map<String, String> loggedIn = new ConcurrentHashMap<>();
    private final Set<String> issued = ConcurrentHashMap.newKeySet();

    public SignInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = form(exchange);
            String name = form.get("name");
            if (name == null || !passwords.containsKey(name) || !passwords.get(name).equals(form.get("password"))) {
                answer(exchange, 401, "{\"code\":\"bad_credentials\",\"message\":\"wrong name or password\"}");
                return;
            }
            String tgt = "TGT-" + UUID.randomUUID();
            loggedIn.put(tgt, name);
            answer(exchange, 200, "{\"tgt\":\"" + tgt + "\",\"userid\":\"" + userIds.get(name) + "\"}");
        });
        server.createContext("/st", exchange -> {
            Map<String, String> form = form(exchange);
            if (form.get("tgt") == null || !loggedIn.containsKey(form.get("tgt"))) {
                answer(exchange, 401, "{\"code\":\"bad_ticket\",\"message\":\"unknown ticket\"}");
                return;
            }
            String st = "ST-" + form.get("realm") + "-" + UUID.randomUUID();
            issued.add(st);
            answer(exchange, 200, "{\"st\":\"" + st + "\"}");
        });
        server.start();
    }

    /** Registers an account and returns the user id that it gets. */
    public synchronized String addAccount(String name, String password) {
        passwords.put(name, password);
        userIds.putIfAbsent(name, String.valueOf(10001 + userIds.size()));
        return userIds.get(name);
    }

    public boolean issued(String st) {
        return issued.contains(st);
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
