/*
 * Gives reflective access to the running Minecraft client, so the local player's status can be
 * read and commands sent without compile-time links to game classes. load() resolves the handles
 * once, from Mojang class names or, if those are absent, from Fabric intermediary names mapped at
 * runtime. All game access runs through onGameThread, which hands work to the client as an
 * Executor and waits up to five seconds. send checks the status again on that thread and forwards
 * a command only when its first word is a known root command.
 */
package at.quametec.connector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.MappingResolver;

public final class MinecraftAccess {
    private final Object client;
    private final Field player;
    /**
     * Handles resolved once in load() and reused; sendCommand and dispatcher are invoked on the
     * object returned by connection, not on client.
     */
    private final Method connection, profile, sendCommand, dispatcher;

    public MinecraftAccess(Object client, Field player, Method connection, Method profile, Method sendCommand, Method dispatcher) {
        this.client = client; this.player = player; this.connection = connection; this.profile = profile; this.sendCommand = sendCommand; this.dispatcher = dispatcher;
    }

    /**
     * The Mojang-named path is tried first, and only ClassNotFoundException switches to the
     * intermediary path; a missing method or field in either path propagates to the caller.
     */
    public static MinecraftAccess load() throws Exception {
        try {
            Class<?> minecraft = Class.forName("net.minecraft.client.Minecraft"), connection = Class.forName("net.minecraft.client.multiplayer.ClientPacketListener");
            return new MinecraftAccess(minecraft.getMethod("getInstance").invoke(null), minecraft.getField("player"), minecraft.getMethod("getConnection"), minecraft.getMethod("getGameProfile"), connection.getMethod("sendCommand", String.class), connection.getMethod("getCommands"));
        } catch (ClassNotFoundException ignored) {
            // The resolver translates intermediary names into the runtime namespace, and methods
            // and fields need their intermediary descriptors because names are resolved together
            // with signatures.
            MappingResolver resolver = FabricLoader.getInstance().getMappingResolver();
            String minecraft = "net.minecraft.class_310", connection = "net.minecraft.class_634", player = "net.minecraft.class_1657";
            Class<?> minecraftClass = Class.forName(resolver.mapClassName("intermediary", minecraft)), connectionClass = Class.forName(resolver.mapClassName("intermediary", connection)), playerClass = Class.forName(resolver.mapClassName("intermediary", player));
            return new MinecraftAccess(
                minecraftClass.getMethod(resolver.mapMethodName("intermediary", minecraft, "method_1551", "()Lnet/minecraft/class_310;")).invoke(null),
                minecraftClass.getField(resolver.mapFieldName("intermediary", minecraft, "field_1724", "Lnet/minecraft/class_746;")),
                minecraftClass.getMethod(resolver.mapMethodName("intermediary", minecraft, "method_1562", "()Lnet/minecraft/class_634;")),
                playerClass.getMethod(resolver.mapMethodName("intermediary", player, "method_7334", "()Lcom/mojang/authlib/GameProfile;")),
                connectionClass.getMethod(resolver.mapMethodName("intermediary", connection, "method_45730", "(Ljava/lang/String;)V"), String.class),
                connectionClass.getMethod(resolver.mapMethodName("intermediary", connection, "method_2886", "()Lcom/mojang/brigadier/CommandDispatcher;"))
            );
        }
    }

    /**
     * A player is empty when no world is joined, and error is empty when ready is true.
     */
    public record Status(String player, boolean ready, String error) {}

    /**
     * The Brigadier dispatcher and its getRoot are reached reflectively on their runtime class;
     * the root's children are the top-level command names known to the client.
     */
    private Object dispatcherRoot(Object connection) throws Exception {
        Object commandDispatcher = dispatcher.invoke(connection);
        return commandDispatcher.getClass().getMethod("getRoot").invoke(commandDispatcher);
    }

    private String playerName(Object connectedPlayer) throws Exception {
        // Depending on which path built the handle, profile is declared on the client class or on
        // the player class, so its receiver is chosen with isInstance.
        Object gameProfile = profile.invoke(profile.getDeclaringClass().isInstance(client) ? client : connectedPlayer);
        // The record-style accessor name() is tried first, with a fallback to getName() for
        // profile classes that lack it.
        try { return (String) gameProfile.getClass().getMethod("name").invoke(gameProfile); }
        catch (NoSuchMethodException ignored) { return (String) gameProfile.getClass().getMethod("getName").invoke(gameProfile); }
    }

    private Status currentStatus() throws Exception {
        Object connectedPlayer = player.get(client);
        Object connection = this.connection.invoke(client);
        // A missing player or connection is reported as not ready before the dispatcher is
        // touched.
        if (connectedPlayer == null || connection == null) return new Status("", false, "Minecraft öffnen und einer Welt beitreten.");
        String playerName = playerName(connectedPlayer);
        Object root = dispatcherRoot(connection);
        // Readiness depends only on whether "execute" is a root command child.
        boolean ready = root.getClass().getMethod("getChild", String.class).invoke(root, "execute") != null;
        return new Status(playerName, ready, ready ? "" : "Cheats aktivieren oder Operator-Rechte vergeben. Danach erneut verbinden bzw. die Welt neu öffnen.");
    }

    /**
     * The task runs on the client's executor; on a timeout, interrupt or failure it is cancelled
     * without interrupting and the error is rethrown, with an action's own exception arriving
     * wrapped in ExecutionException.
     */
    private <T> T onGameThread(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        ((Executor) client).execute(task);
        try { return task.get(5, TimeUnit.SECONDS); } catch (Exception error) { task.cancel(false); throw error; }
    }

    public Status status() throws Exception { return onGameThread(this::currentStatus); }

    public boolean send(String command, String expectedPlayer) throws Exception {
        // Null, blank, overlong input, or input containing a line break or NUL, is rejected before
        // any game-thread work.
        if (command == null || command.isBlank() || command.length() > 2000 || command.indexOf('\n') >= 0 || command.indexOf('\r') >= 0 || command.indexOf('\0') >= 0) return false;
        return onGameThread(() -> {
            Status status = currentStatus();
            // The sender must name the current player exactly; a null expectedPlayer never
            // matches.
            if (!status.ready() || !status.player().equals(expectedPlayer)) return false;
            Object connection = this.connection.invoke(client);
            Object root = dispatcherRoot(connection);
            // Only the first word is checked: "give @s diamond 1" checks "give", and the full text
            // is then sent.
            String base = command.split(" ", 2)[0];
            if (root.getClass().getMethod("getChild", String.class).invoke(root, base) == null) return false;
            sendCommand.invoke(connection, command);
            return true;
        });
    }
}
