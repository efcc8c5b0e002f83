// Stand-in for Fabric Loader: only the members that the mod calls, plus the game directory that the host sets.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.client.Minecraft;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /** Set by whoever plays the host; the working directory by default. */
    public static volatile Path gameDir = Path.of("");

    public static FabricLoader getInstance() { return INSTANCE; }
    public Path getConfigDir() { return gameDir.resolve("config"); }
    public Optional<ModContainer> getModContainer(String id) { return id.equals("minecraft") ? Optional.of(() -> () -> () -> Minecraft.VERSION) : Optional.empty(); }
    // The stand-in game runs under intermediary names, so each name maps to itself.
    public MappingResolver getMappingResolver() { return new MappingResolver() {}; }
}
