// Stand-in for Minecraft's ConfigurationPacketTypes: the names of the configuration packets.
package net.minecraft.network.protocol.configuration;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.PacketType;
import net.minecraft.resources.Identifier;

/**
 * Only these four types exist here, whereas Minecraft defines many more configuration packet
 * types.
 */
public class ConfigurationPacketTypes {
    public static final PacketType<ClientboundSelectKnownPacks> CLIENTBOUND_SELECT_KNOWN_PACKS = clientbound("select_known_packs");
    public static final PacketType<ClientboundFinishConfigurationPacket> CLIENTBOUND_FINISH_CONFIGURATION = clientbound("finish_configuration");
    public static final PacketType<ServerboundSelectKnownPacks> SERVERBOUND_SELECT_KNOWN_PACKS = serverbound("select_known_packs");
    public static final PacketType<ServerboundFinishConfigurationPacket> SERVERBOUND_FINISH_CONFIGURATION = serverbound("finish_configuration");

    private static <T extends Packet<ClientConfigurationPacketListener>> PacketType<T> clientbound(String name) {
        return new PacketType<>(PacketFlow.CLIENTBOUND, Identifier.withDefaultNamespace(name));
    }

    private static <T extends Packet<ServerConfigurationPacketListener>> PacketType<T> serverbound(String name) {
        return new PacketType<>(PacketFlow.SERVERBOUND, Identifier.withDefaultNamespace(name));
    }
}
