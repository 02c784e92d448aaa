// Stand-in for Minecraft's Packet: a typed message that a listener handles.
package net.minecraft.network.protocol;

import io.netty.buffer.ByteBuf;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.PacketListener;
import net.minecraft.network.codec.StreamCodec;

public interface Packet<T extends PacketListener> {
    PacketType<? extends Packet<T>> type();

    void handle(T listener);

    /** A codec from a packet's own write method and its buffer-reading constructor. */
    static <B extends ByteBuf, P extends Packet<?>> StreamCodec<B, P> codec(BiConsumer<P, B> encoder, Function<B, P> decoder) {
        return StreamCodec.of((buf, packet) -> encoder.accept(packet, buf), decoder);
    }
}
