/*
 * Checks that MinecraftAccess reports a world as ready, and sends a command, only when the client
 * has joined a world whose command tree holds operator commands. Both tests share the single
 * Minecraft instance and switch worlds through join and leave. Those calls only queue their change
 * on the client's one game thread, so each assertion relies on the access seeing changes queued
 * before it.
 */
package at.quametec.connector;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

class MinecraftAccessTest {
    private final Minecraft game = Minecraft.getInstance();

    @Test void statusIsReadyOnlyInAWorldWithCheats() throws Exception {
        MinecraftAccess access = MinecraftAccess.load();
        game.leave();
        // After leave the player and connection are null, so the status carries an empty name and
        // the prompt to join a world.
        assertEquals(new MinecraftAccess.Status("", false, "Minecraft öffnen und einer Welt beitreten."), access.status());
        game.join("Alex", false);
        MinecraftAccess.Status status = access.status();
        assertFalse(status.ready());
        // Without cheats the command tree holds only help and msg, so the status names a cheats
        // problem instead.
        assertTrue(status.error().startsWith("Cheats aktivieren"), status.error());
        game.join("Steve", true);
        assertEquals(new MinecraftAccess.Status("Steve", true, ""), access.status());
    }

    @Test void sendRunsOnlyAKnownCommandForTheRightPlayerWithCheats() throws Exception {
        MinecraftAccess access = MinecraftAccess.load();
        game.join("Steve", false);
        assertFalse(access.send("give @p stone", "Steve"));
        game.join("Steve", true);
        // A blank command, a second line, an over-long argument and the unknown root fly are each
        // refused.
        for (String command : List.of(" ", "give @p stone\nsay hi", "give @p " + "x".repeat(2000), "fly @p")) assertFalse(access.send(command, "Steve"), command);
        // The command is refused because the joined profile is Steve, not the requested player.
        assertFalse(access.send("give @p stone", "Alex"));
        assertTrue(access.send("give @p stone", "Steve"));
        // Each join creates a fresh connection with an empty sent list, so only the accepted
        // command appears here.
        assertEquals(List.of("give @p stone"), game.getConnection().sent);
    }
}
