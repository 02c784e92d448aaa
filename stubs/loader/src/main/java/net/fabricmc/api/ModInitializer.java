// Plain stand-in for Fabric Loader (own code written from the mod's callers, not recalled from the real loader).
package net.fabricmc.api;

/** A "main" entrypoint: run once on both sides before the game starts. */
public interface ModInitializer {
    void onInitialize();
}
