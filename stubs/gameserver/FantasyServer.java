// Stand-in for the fantasy game's API server, which can't be reached here and is not rebuilt.
// It listens on 127.0.0.1 and serves a data folder: POST /api/2/login checks the account kept in
// account.json and hands out a token; every GET needs "Authorization: Bearer <token>" and answers
// the file <data folder><path>.json, or 404.
package gameserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FantasyServer {

    private final HttpServer _server;
    private final Path _data;
    private final Set<String> _tokens = ConcurrentHashMap.newKeySet();

    /**
     * Starts serving at once; port 0 takes any free port.
     */
    public FantasyServer(int port, Path data) throws IOException {
        _data = data;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/api/2/login", this::login);
        _server.createContext("/api/1/", this::get);
        _server.start();
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject account = JsonParser.parseString(
                new String(Files.readAllBytes(_data.resolve("account.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        if (body.has("email") && body.has("password")
                && account.get("email").equals(body.get("email")) && account.get("password").equals(body.get("password"))) {
            String token = UUID.randomUUID().toString();
            _tokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            answer.add("teams", account.get("teams"));
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 401, new byte[0]);
        }
    }

    private void get(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Path file = _data.resolve(exchange.getRequestURI().getPath().substring(1) + ".json");
        if (authorization == null || !_tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            send(exchange, 401, new byte[0]);
        } else if (!Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file));
        }
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Arguments: the port and the data folder, e.g. "8080 stubs/data".
     */
    public static void main(String[] args) throws IOException {
        FantasyServer server = new FantasyServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Servidor de pruebas en http://127.0.0.1:" + server.getPort() + "/api");
    }
}
