// Stand-in for Minecraft's LevelLoadTracker: follows loading of the level the client joins; the headless stand-in has no level.
package net.minecraft.client.multiplayer;

public class LevelLoadTracker {
}
