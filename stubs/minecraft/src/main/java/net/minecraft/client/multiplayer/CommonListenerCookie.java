// Stand-in for Minecraft's CommonListenerCookie: what login hands on to the configuration and play listeners.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;

public record CommonListenerCookie(LevelLoadTracker levelLoadTracker, RegistryAccess.Frozen receivedRegistries) {
}
