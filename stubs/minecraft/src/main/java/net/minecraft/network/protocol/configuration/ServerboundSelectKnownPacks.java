// Stand-in for Minecraft's ServerboundSelectKnownPacks: the client's answer naming the packs it knows.
package net.minecraft.network.protocol.configuration;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketType;

/**
 * Packs are plain strings here, whereas Minecraft's answer carries KnownPack entries of namespace,
 * id and version.
 */
public record ServerboundSelectKnownPacks(List<String> knownPacks) implements Packet<ServerConfigurationPacketListener> {
    public static final StreamCodec<FriendlyByteBuf, ServerboundSelectKnownPacks> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> ClientboundSelectKnownPacks.writePacks(buf, packet.knownPacks()),
                    buf -> new ServerboundSelectKnownPacks(ClientboundSelectKnownPacks.readPacks(buf)));

    @Override
    public PacketType<ServerboundSelectKnownPacks> type() {
        return ConfigurationPacketTypes.SERVERBOUND_SELECT_KNOWN_PACKS;
    }

    @Override
    public void handle(ServerConfigurationPacketListener listener) {
        listener.handleSelectKnownPacks(this);
    }
}
