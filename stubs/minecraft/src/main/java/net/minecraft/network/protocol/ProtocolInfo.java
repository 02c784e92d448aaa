// Stand-in for Minecraft's ProtocolInfo: the packets of one protocol and direction, numbered in the order they were added.
package net.minecraft.network.protocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;
import net.minecraft.network.codec.StreamCodec;

/**
 * In this stub the protocol id is a string and the class encodes and decodes packets itself,
 * whereas Minecraft's ProtocolInfo is an interface whose id() is a ConnectionProtocol and which
 * exposes a codec().
 */
public final class ProtocolInfo<T extends PacketListener> {
    record Entry(PacketType<?> type, StreamCodec<? super FriendlyByteBuf, ? extends Packet<?>> codec) {}

    private final String id;
    private final PacketFlow flow;
    private final List<Entry> packets;
    private final Map<PacketType<?>, Integer> ids = new HashMap<>();

    ProtocolInfo(String id, PacketFlow flow, List<Entry> packets) {
        this.id = id;
        this.flow = flow;
        this.packets = List.copyOf(packets);
        for (int i = 0; i < packets.size(); i++) {
            ids.put(packets.get(i).type(), i);
        }
    }

    public String id() {
        return id;
    }

    public PacketFlow flow() {
        return flow;
    }

    /** Writes the packet id as a VarInt, then the packet's codec bytes. */
    @SuppressWarnings("unchecked")
    public void encode(FriendlyByteBuf buf, Packet<?> packet) {
        Integer packetId = ids.get(packet.type());
        if (packetId == null) {
            throw new IllegalArgumentException("Packet " + packet.type() + " is not in protocol " + this);
        }
        buf.writeVarInt(packetId);
        ((StreamCodec<? super FriendlyByteBuf, Packet<?>>) packets.get(packetId).codec()).encode(buf, packet);
    }

    @SuppressWarnings("unchecked")
    public Packet<? super T> decode(FriendlyByteBuf buf) {
        int packetId = buf.readVarInt();
        if (packetId < 0 || packetId >= packets.size()) {
            throw new IllegalArgumentException("Unknown packet id " + packetId + " in protocol " + this);
        }
        return (Packet<? super T>) packets.get(packetId).codec().decode(buf);
    }

    @Override
    public String toString() {
        return id + "/" + flow.name().toLowerCase();
    }
}
