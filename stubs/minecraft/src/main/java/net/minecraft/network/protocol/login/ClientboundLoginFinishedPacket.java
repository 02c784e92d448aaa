// Stand-in for Minecraft's ClientboundLoginFinishedPacket: login is done; both sides go on to configuration.
package net.minecraft.network.protocol.login;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.PacketType;
import net.minecraft.resources.Identifier;

/**
 * Carries only a name, whereas Minecraft's packet carries the player's GameProfile and returns
 * true from isTerminal.
 */
public record ClientboundLoginFinishedPacket(String name) implements Packet<ClientLoginPacketListener> {
    public static final PacketType<ClientboundLoginFinishedPacket> TYPE = new PacketType<>(PacketFlow.CLIENTBOUND, Identifier.withDefaultNamespace("login_finished"));
    public static final StreamCodec<FriendlyByteBuf, ClientboundLoginFinishedPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> buf.writeUtf(packet.name()), buf -> new ClientboundLoginFinishedPacket(buf.readUtf()));

    @Override
    public PacketType<ClientboundLoginFinishedPacket> type() {
        return TYPE;
    }

    @Override
    public void handle(ClientLoginPacketListener listener) {
        listener.handleLoginFinished(this);
    }
}
