// Stand-in for the connector desktop program: serves POST /bridge/java/poll on 127.0.0.1, prints the mod's status
// and results, and hands out each typed line as a command, one per poll.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Connector {
    public final Queue<String> commands = new ConcurrentLinkedQueue<>();
    private final String token;
    private final Consumer<String> out;
    private final HttpServer server;
    private String status = "";
    private long lastId;

    public Connector(int port, String token, Consumer<String> out) throws Exception {
        this.token = token; this.out = out;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bridge/java/poll", this::poll);
        server.start();
    }

    public void stop() { server.stop(0); }

    private void poll(HttpExchange exchange) throws IOException {
        String response = null;
        if (token.equals(exchange.getRequestHeaders().getFirst("X-Pairing-Token"))) {
            JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String now = "Status: version=" + request.get("version").getAsString() + " player=" + request.get("player").getAsString() + " ready=" + request.get("ready").getAsBoolean() + " error=" + request.get("error").getAsString();
            if (!now.equals(status)) out.accept(status = now);
            if (request.has("result")) { JsonObject result = request.getAsJsonObject("result"); out.accept("Ergebnis " + result.get("id").getAsString() + ": " + (result.get("ok").getAsBoolean() ? "ok" : "abgelehnt")); }
            JsonObject answer = new JsonObject(), command = null;
            String next = commands.poll();
            if (next != null) {
                command = new JsonObject(); command.addProperty("id", ++lastId); command.addProperty("command", next); command.addProperty("player", request.get("player").getAsString());
            }
            answer.add("command", command);
            response = answer.toString();
        }
        byte[] body = response == null ? new byte[0] : response.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(response == null ? 401 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body); exchange.close();
    }

    /** Arguments: the port and the pairing token; each line typed is queued as a command. */
    public static void main(String[] args) throws Exception {
        Connector connector = new Connector(Integer.parseInt(args[0]), args[1], System.out::println);
        System.out.println("Connector auf http://127.0.0.1:" + args[0] + ", jede Zeile ist ein Befehl.");
        var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) if (!line.isBlank()) connector.commands.add(line.trim());
    }
}
