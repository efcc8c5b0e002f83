// Stand-in for Fabric Loader: a loaded mod, here only the game itself.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer { ModMetadata getMetadata(); }
