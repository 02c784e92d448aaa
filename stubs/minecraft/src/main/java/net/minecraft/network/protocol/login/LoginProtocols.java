// Stand-in for Minecraft's LoginProtocols: the login protocol in both directions.
package net.minecraft.network.protocol.login;

import net.minecraft.network.protocol.ProtocolInfo;
import net.minecraft.network.protocol.ProtocolInfoBuilder;

/**
 * Minecraft's login protocol registers more packets in each direction than these two.
 */
public class LoginProtocols {
    public static final ProtocolInfo<ServerLoginPacketListener> SERVERBOUND = ProtocolInfoBuilder.serverboundProtocol("login", builder -> builder
            .addPacket(ServerboundHelloPacket.TYPE, ServerboundHelloPacket.STREAM_CODEC));

    public static final ProtocolInfo<ClientLoginPacketListener> CLIENTBOUND = ProtocolInfoBuilder.clientboundProtocol("login", builder -> builder
            .addPacket(ClientboundLoginFinishedPacket.TYPE, ClientboundLoginFinishedPacket.STREAM_CODEC));
}
