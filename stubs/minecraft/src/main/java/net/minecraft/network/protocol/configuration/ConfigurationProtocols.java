// Stand-in for Minecraft's ConfigurationProtocols: the configuration protocol in both directions.
package net.minecraft.network.protocol.configuration;

import net.minecraft.network.protocol.ProtocolInfo;
import net.minecraft.network.protocol.ProtocolInfoBuilder;

public class ConfigurationProtocols {
    // Each builder lambda is static: the serverbound one compiles to lambda$static$0, the clientbound one to lambda$static$1.
    public static final ProtocolInfo<ServerConfigurationPacketListener> SERVERBOUND = ProtocolInfoBuilder.serverboundProtocol("configuration", builder -> builder
            .addPacket(ConfigurationPacketTypes.SERVERBOUND_FINISH_CONFIGURATION, ServerboundFinishConfigurationPacket.STREAM_CODEC)
            .addPacket(ConfigurationPacketTypes.SERVERBOUND_SELECT_KNOWN_PACKS, ServerboundSelectKnownPacks.STREAM_CODEC));

    public static final ProtocolInfo<ClientConfigurationPacketListener> CLIENTBOUND = ProtocolInfoBuilder.clientboundProtocol("configuration", builder -> builder
            .addPacket(ConfigurationPacketTypes.CLIENTBOUND_FINISH_CONFIGURATION, ClientboundFinishConfigurationPacket.STREAM_CODEC)
            .addPacket(ConfigurationPacketTypes.CLIENTBOUND_SELECT_KNOWN_PACKS, ClientboundSelectKnownPacks.STREAM_CODEC));
}
