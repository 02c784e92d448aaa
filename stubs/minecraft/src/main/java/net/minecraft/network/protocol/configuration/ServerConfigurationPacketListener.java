// Stand-in for Minecraft's ServerConfigurationPacketListener: the server's handlers during configuration.
package net.minecraft.network.protocol.configuration;

import net.minecraft.network.PacketListener;

public interface ServerConfigurationPacketListener extends PacketListener {
    void handleSelectKnownPacks(ServerboundSelectKnownPacks packet);

    void handleConfigurationFinished(ServerboundFinishConfigurationPacket packet);
}
