// Stand-in for Minecraft's ClientboundSelectKnownPacks: the server lists its data packs; here the exchange stands for the registry sync.
package net.minecraft.network.protocol.configuration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketType;

/**
 * Packs are plain strings here, whereas Minecraft's packet carries KnownPack entries, each a
 * namespace, id and version.
 */
public record ClientboundSelectKnownPacks(List<String> knownPacks) implements Packet<ClientConfigurationPacketListener> {
    public static final StreamCodec<FriendlyByteBuf, ClientboundSelectKnownPacks> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> writePacks(buf, packet.knownPacks()), buf -> new ClientboundSelectKnownPacks(readPacks(buf)));

    static void writePacks(FriendlyByteBuf buf, List<String> packs) {
        buf.writeVarInt(packs.size());
        packs.forEach(buf::writeUtf);
    }

    static List<String> readPacks(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<String> packs = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            packs.add(buf.readUtf());
        }
        return packs;
    }

    @Override
    public PacketType<ClientboundSelectKnownPacks> type() {
        return ConfigurationPacketTypes.CLIENTBOUND_SELECT_KNOWN_PACKS;
    }

    @Override
    public void handle(ClientConfigurationPacketListener listener) {
        listener.handleSelectKnownPacks(this);
    }
}
