// Stand-in for Minecraft's dedicated server entry point; the address comes from -Dserver.ip (127.0.0.1) and -Dserver.port (25565, 0 picks a free port).
package net.minecraft.server;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.server.dedicated.DedicatedServer;

public class Main {
    public static void main(String[] args) {
        FabricLoaderImpl.INSTANCE.invokeMainEntrypoints();
        Bootstrap.bootStrap();
        LayeredRegistryAccess<RegistryLayer> registries = WorldLoader.loadWorld();
        new DedicatedServer(registries, System.getProperty("server.ip", "127.0.0.1"), Integer.getInteger("server.port", 25565)).runServer();
    }
}
