/*
 * Fabric client entry point that reads a local JSON config every two seconds, posts the game's
 * status to a connector on the loopback address, and runs at most one command from each reply. The
 * outcome of that command is kept in previousResult and sent with the next poll, which resends it
 * until a 200 reply arrives or the config text changes. access, lastConfig and previousResult
 * carry over between polls, and all polls run on the single daemon thread. Errors are swallowed so
 * that polling continues.
 */
package at.quametec.connector;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class QuameTecClient implements ClientModInitializer {
    /**
     * A random id per client start, sent with every poll.
     */
    private final String session = UUID.randomUUID().toString();
    /**
     * Returning NO_PROXY for every URI makes requests go straight to the loopback connector even
     * when a system proxy is set.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).proxy(new ProxySelector() {
        public List<Proxy> select(URI uri) { return List.of(Proxy.NO_PROXY); }
        public void connectFailed(URI uri, SocketAddress address, IOException error) { }
    }).build();
    private MinecraftAccess access;
    private JsonObject previousResult;
    private String lastConfig;

    public record Settings(URI endpoint, String token) {}

    public static Settings settings(String json) {
        var object = JsonParser.parseString(json).getAsJsonObject();
        URI uri = URI.create(object.get("connectorUrl").getAsString());
        String token = object.get("pairingToken").getAsString();
        boolean local = "http".equals(uri.getScheme()) && "127.0.0.1".equals(uri.getHost())
                && uri.getPort() >= 1 && uri.getPort() <= 65_535
                && uri.getRawUserInfo() == null && uri.getRawQuery() == null && uri.getRawFragment() == null
                && (uri.getPath().isEmpty() || uri.getPath().equals("/"));
        if (!local || !token.matches("[a-f0-9]{64}")) throw new IllegalArgumentException("Nur eine lokale Connector-Verbindung mit gültigem Schlüssel ist erlaubt.");
        return new Settings(uri.resolve("/bridge/java/poll"), token);
    }

    @Override
    public void onInitializeClient() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("charity-royale-connector.json");
        String version = FabricLoader.getInstance().getModContainer("minecraft").map(container -> container.getMetadata().getVersion().getFriendlyString()).orElse("unknown");
        // The daemon thread keeps the JVM from waiting on it at exit, and because the delay is
        // fixed it starts after each poll ends, so polls never overlap.
        Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Charity Royale Connector");
            thread.setDaemon(true); return thread;
        }).scheduleWithFixedDelay(() -> poll(path, version), 2, 2, TimeUnit.SECONDS);
    }

    private void poll(Path path, String version) {
        try {
            // A missing config, or one larger than 8 KiB, skips this poll.
            if (!Files.isRegularFile(path) || Files.size(path) > 8_192) return;
            String configText = Files.readString(path);
            var settings = settings(configText);
            // When the config changes, a pending result is dropped so that it is not reported
            // under different settings.
            if (!configText.equals(lastConfig)) { previousResult = null; lastConfig = configText; }
            MinecraftAccess.Status status;
            try {
                // If load() fails, access stays null and loading is retried on the next poll, with
                // the fallback status reported meanwhile.
                if (access == null) access = MinecraftAccess.load();
                status = access.status();
            } catch (Exception error) {
                status = new MinecraftAccess.Status("", false, "Diese Minecraft-Version konnte nicht angebunden werden. Aktuelle Connector-Mod und passenden Fabric Loader verwenden.");
            }
            JsonObject request = new JsonObject();
            request.addProperty("session", session);
            request.addProperty("version", version);
            request.addProperty("player", status.player());
            request.addProperty("ready", status.ready());
            request.addProperty("error", status.error());
            if (previousResult != null) request.add("result", previousResult);
            HttpRequest httpRequest = HttpRequest.newBuilder(settings.endpoint()).timeout(Duration.ofSeconds(5)).header("Content-Type", "application/json").header("X-Pairing-Token", settings.token()).POST(HttpRequest.BodyPublishers.ofString(request.toString())).build();
            HttpResponse<String> response = http.send(httpRequest, HttpResponse.BodyHandlers.ofString());
            // When the status is not 200 or the body is oversized, previousResult stays set and is
            // sent again next time.
            if (response.statusCode() != 200 || response.body().length() > 16_384) return;
            JsonObject data = JsonParser.parseString(response.body()).getAsJsonObject();
            // An accepted reply counts as delivery of the pending result.
            previousResult = null;
            if (!data.has("command") || data.get("command").isJsonNull()) return;
            JsonObject command = data.getAsJsonObject("command");
            String id = command.get("id").getAsString();
            boolean ok = false;
            // Any failure, including no access or a missing field, is reported as ok false; a
            // missing id throws earlier and goes to the outer catch, so no result is recorded.
            try { ok = access != null && access.send(command.get("command").getAsString(), command.get("player").getAsString()); } catch (Exception error) { ok = false; }
            // For example, {"id":"abc","ok":true} goes out with the next poll.
            previousResult = new JsonObject(); previousResult.addProperty("id", id); previousResult.addProperty("ok", ok);
        } catch (Exception error) { /* Fehler beim Lesen, Verbinden oder Senden werden still ignoriert. */ }
    }
}
