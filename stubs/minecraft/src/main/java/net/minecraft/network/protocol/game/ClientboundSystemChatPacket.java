// Stand-in for Minecraft's ClientboundSystemChatPacket: a plain text message shown to the player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.PacketType;
import net.minecraft.resources.Identifier;

/**
 * Content is a plain string here, whereas Minecraft's packet holds a Component plus an overlay
 * flag.
 */
public record ClientboundSystemChatPacket(String content) implements Packet<ClientGamePacketListener> {
    public static final PacketType<ClientboundSystemChatPacket> TYPE = new PacketType<>(PacketFlow.CLIENTBOUND, Identifier.withDefaultNamespace("system_chat"));
    public static final StreamCodec<FriendlyByteBuf, ClientboundSystemChatPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> buf.writeUtf(packet.content()), buf -> new ClientboundSystemChatPacket(buf.readUtf()));

    @Override
    public PacketType<ClientboundSystemChatPacket> type() {
        return TYPE;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSystemChat(this);
    }
}
