// Stand-in for the Minecraft client: the members that the mod reaches by reflection, plus join and leave for the example.
package net.minecraft.client;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class Minecraft implements Executor {
    public static final String VERSION = "1.21.4";
    private static final Minecraft INSTANCE = new Minecraft();
    private final ExecutorService gameThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Render thread"); thread.setDaemon(true); return thread;
    });
    /** Null outside a world. */
    public Object player;
    private ClientPacketListener connection;
    private GameProfile profile;

    public static Minecraft getInstance() { return INSTANCE; }
    public ClientPacketListener getConnection() { return connection; }
    public GameProfile getGameProfile() { return profile; }
    @Override public void execute(Runnable task) { gameThread.execute(task); }

    // The world changes on the game thread, as in the game.
    public void join(String name, boolean cheats) { execute(() -> { profile = new GameProfile(name); connection = new ClientPacketListener(cheats); player = profile; }); }
    public void leave() { execute(() -> { player = null; connection = null; }); }
}
