// Stand-in for Minecraft's ServerboundHelloPacket: the client opens login with its player name (no authentication here).
package net.minecraft.network.protocol.login;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.PacketType;
import net.minecraft.resources.Identifier;

/**
 * Sends only the name, whereas Minecraft's hello packet also carries the profile UUID.
 */
public record ServerboundHelloPacket(String name) implements Packet<ServerLoginPacketListener> {
    public static final PacketType<ServerboundHelloPacket> TYPE = new PacketType<>(PacketFlow.SERVERBOUND, Identifier.withDefaultNamespace("hello"));
    public static final StreamCodec<FriendlyByteBuf, ServerboundHelloPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> buf.writeUtf(packet.name()), buf -> new ServerboundHelloPacket(buf.readUtf()));

    @Override
    public PacketType<ServerboundHelloPacket> type() {
        return TYPE;
    }

    @Override
    public void handle(ServerLoginPacketListener listener) {
        listener.handleHello(this);
    }
}
