// Stand-in for Minecraft's RegistryDataCollector: gathers the registry data a server sends; the stand-in's registry sync carries none.
package net.minecraft.client.multiplayer;

public class RegistryDataCollector {
}
