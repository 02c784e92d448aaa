// Stand-in for Minecraft's ConfigurationTask: one step of a connection's configuration, finished by its listener.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

public interface ConfigurationTask {
    void start(Consumer<Packet<?>> task);

    Type type();

    record Type(String id) {
        @Override
        public String toString() {
            return id;
        }
    }
}
