// Stand-in for Fabric Loader: a mod's metadata, here only its version.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata { Version getVersion(); }
