// Plain stand-in for Fabric Loader (own code written from the mod's callers, not recalled from the real loader).
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
}
