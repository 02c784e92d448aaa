// Stand-in for Minecraft's ClientConfigurationPacketListener: the client's handlers during configuration.
package net.minecraft.network.protocol.configuration;

import net.minecraft.network.PacketListener;

public interface ClientConfigurationPacketListener extends PacketListener {
    void handleSelectKnownPacks(ClientboundSelectKnownPacks packet);

    void handleConfigurationFinished(ClientboundFinishConfigurationPacket packet);
}
