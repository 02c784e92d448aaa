// Plain stand-in for Fabric Loader (own code written from the mod's callers, not recalled from the real loader).
package net.fabricmc.loader.api;

public interface Version {
    /** The version as written in fabric.mod.json. */
    String getFriendlyString();
}
