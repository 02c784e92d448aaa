// Stand-in for Minecraft's GameProtocols: the play protocol in both directions, reduced to a chat message.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.ProtocolInfo;
import net.minecraft.network.protocol.ProtocolInfoBuilder;

public class GameProtocols {
    public static final ProtocolInfo<ServerGamePacketListener> SERVERBOUND = ProtocolInfoBuilder.serverboundProtocol("play", builder -> {});

    public static final ProtocolInfo<ClientGamePacketListener> CLIENTBOUND = ProtocolInfoBuilder.clientboundProtocol("play", builder -> builder
            .addPacket(ClientboundSystemChatPacket.TYPE, ClientboundSystemChatPacket.STREAM_CODEC));
}
