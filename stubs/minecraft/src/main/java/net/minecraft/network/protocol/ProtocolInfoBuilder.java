// Stand-in for Minecraft's ProtocolInfoBuilder: collects a protocol's packets; ids follow addPacket order.
package net.minecraft.network.protocol;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;
import net.minecraft.network.codec.StreamCodec;

/** C is the context the real game binds a protocol with; the stand-in needs none (Void). */
public class ProtocolInfoBuilder<T extends PacketListener, B extends ByteBuf, C> {
    private final String id;
    private final PacketFlow flow;
    private final List<ProtocolInfo.Entry> packets = new ArrayList<>();

    private ProtocolInfoBuilder(String id, PacketFlow flow) {
        this.id = id;
        this.flow = flow;
    }

    public static <T extends PacketListener> ProtocolInfo<T> serverboundProtocol(String id, Consumer<ProtocolInfoBuilder<T, FriendlyByteBuf, Void>> setup) {
        return build(id, PacketFlow.SERVERBOUND, setup);
    }

    public static <T extends PacketListener> ProtocolInfo<T> clientboundProtocol(String id, Consumer<ProtocolInfoBuilder<T, FriendlyByteBuf, Void>> setup) {
        return build(id, PacketFlow.CLIENTBOUND, setup);
    }

    /**
     * Returns a ready ProtocolInfo at once, whereas Minecraft's builder returns an unbound
     * template that must be bound to a buffer factory before use.
     */
    private static <T extends PacketListener> ProtocolInfo<T> build(String id, PacketFlow flow, Consumer<ProtocolInfoBuilder<T, FriendlyByteBuf, Void>> setup) {
        ProtocolInfoBuilder<T, FriendlyByteBuf, Void> builder = new ProtocolInfoBuilder<>(id, flow);
        setup.accept(builder);
        return new ProtocolInfo<>(id, flow, builder.packets);
    }

    @SuppressWarnings("unchecked")
    public <P extends Packet<? super T>> ProtocolInfoBuilder<T, B, C> addPacket(PacketType<P> type, StreamCodec<? super B, P> codec) {
        if (type.flow() != flow) {
            throw new IllegalArgumentException("Invalid packet flow for packet " + type + ", expected " + flow);
        }
        packets.add(new ProtocolInfo.Entry(type, (StreamCodec<? super FriendlyByteBuf, ? extends Packet<?>>) codec));
        return this;
    }
}
