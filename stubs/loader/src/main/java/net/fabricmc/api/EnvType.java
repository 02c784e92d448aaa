// Plain stand-in for Fabric Loader (own code written from the mod's callers, not recalled from the real loader).
package net.fabricmc.api;

/** The side the game runs as: the client or the dedicated server. */
public enum EnvType {
    CLIENT,
    SERVER
}
