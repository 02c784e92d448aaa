// Stand-in for Minecraft's SynchronizeRegistriesTask: reduced to the SelectKnownPacks exchange, which stands for the registry sync.
package net.minecraft.server.network.config;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.configuration.ClientboundSelectKnownPacks;
import net.minecraft.server.network.ConfigurationTask;

public class SynchronizeRegistriesTask implements ConfigurationTask {
    public static final Type TYPE = new Type("synchronize_registries");

    @Override
    public void start(Consumer<Packet<?>> task) {
        task.accept(new ClientboundSelectKnownPacks(List.of("minecraft:core")));
    }

    @Override
    public Type type() {
        return TYPE;
    }
}
