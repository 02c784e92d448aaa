// Plain stand-in for Fabric Loader (own code written from the mod's callers, not recalled from the real loader).
package net.fabricmc.loader.api.entrypoint;

import net.fabricmc.loader.api.ModContainer;

public interface EntrypointContainer<T> {
    /** The entrypoint object, created on first use. */
    T getEntrypoint();

    /** The mod that declared this entrypoint. */
    ModContainer getProvider();
}
