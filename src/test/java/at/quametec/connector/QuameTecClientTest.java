/*
 * Checks two things: how QuameTecClient turns the config JSON into Settings, and a full poll loop
 * against a Connector HTTP server on a free local port. In the loop, the mod reads its config from
 * the game directory, reports status to the server and runs the commands it is handed. The test
 * then watches the lines the server prints.
 */
package at.quametec.connector;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import standin.Connector;

class QuameTecClientTest {
    /**
     * 64 lowercase hex characters; an uppercase copy or one character fewer is refused below.
     */
    private static final String TOKEN = "0123456789abcdef".repeat(4);

    /**
     * Values are inserted without escaping, so they must not contain quotes.
     */
    private static String config(String url, String token) { return "{\"connectorUrl\": \"" + url + "\", \"pairingToken\": \"" + token + "\"}"; }

    @Test void settingsAcceptOnlyTheLocalConnectorWithAValidToken() {
        QuameTecClient.Settings settings = QuameTecClient.settings(config("http://127.0.0.1:8765", TOKEN));
        // The poll path is appended to the configured base URL.
        assertEquals(URI.create("http://127.0.0.1:8765/bridge/java/poll"), settings.endpoint());
        assertEquals(TOKEN, settings.token());
        for (String url : List.of("http://localhost:8765", "https://127.0.0.1:8765", "http://127.0.0.1:8765/x", "http://127.0.0.1:8765?a=1", "http://u@127.0.0.1:8765", "http://127.0.0.1"))
            assertThrows(IllegalArgumentException.class, () -> QuameTecClient.settings(config(url, TOKEN)), url);
        for (String token : List.of(TOKEN.toUpperCase(), TOKEN.substring(1)))
            assertThrows(IllegalArgumentException.class, () -> QuameTecClient.settings(config("http://127.0.0.1:8765", token)), token);
    }

    @Test void pollReportsTheStatusAndRunsTheConnectorsCommands(@TempDir Path gameDir) throws Exception {
        int port;
        // Opening a socket on port 0 yields a free port; it is closed at once so the Connector can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) { port = socket.getLocalPort(); }
        Files.createDirectories(gameDir.resolve("config"));
        // The mod looks in FabricLoader's config dir, which is gameDir/config, so the file must
        // exist before onInitializeClient runs.
        Files.writeString(gameDir.resolve("config/charity-royale-connector.json"), config("http://127.0.0.1:" + port, TOKEN));
        FabricLoader.gameDir = gameDir;
        BlockingQueue<String> printed = new LinkedBlockingQueue<>();
        Connector connector = new Connector(port, TOKEN, printed::add);
        try {
            Minecraft.getInstance().join("Steve", true);
            new QuameTecClient().onInitializeClient();
            // The Connector prints a status line only when it changes, so earlier lines from
            // before the join are skipped by awaitLine.
            awaitLine(printed, "Status: version=" + Minecraft.VERSION + " player=Steve ready=true error=");
            connector.commands.add("give @p diamond");
            // The Connector numbers commands from 1 with ++lastId, so the first command's result
            // carries id 1.
            awaitLine(printed, "Ergebnis 1: ok");
            assertEquals(List.of("give @p diamond"), Minecraft.getInstance().getConnection().sent);
            connector.commands.add("fly @p");
            // fly is not in the command tree, so the second command (id 2) comes back refused.
            awaitLine(printed, "Ergebnis 2: abgelehnt");
        } finally { connector.stop(); }
    }

    private static void awaitLine(BlockingQueue<String> printed, String expected) throws InterruptedException {
        // Lines that do not match are discarded; the wait fails once 10 seconds pass without any
        // new line.
        for (String line; (line = printed.poll(10, TimeUnit.SECONDS)) != null; ) if (line.equals(expected)) return;
        fail("Not printed: " + expected);
    }
}
