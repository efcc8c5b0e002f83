// Stand-in for Fabric Loader: the client entrypoint that the host creates and starts.
package net.fabricmc.api;

public interface ClientModInitializer { void onInitializeClient(); }
