// Stand-in for Minecraft's ServerLoginPacketListenerImpl: accepts any name, then hands the connection to configuration.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.configuration.ConfigurationProtocols;
import net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket;
import net.minecraft.network.protocol.login.ServerLoginPacketListener;
import net.minecraft.network.protocol.login.ServerboundHelloPacket;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLoginPacketListenerImpl implements ServerLoginPacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerLoginPacketListenerImpl.class);
    private final MinecraftServer server;
    private final Connection connection;

    public ServerLoginPacketListenerImpl(MinecraftServer server, Connection connection) {
        this.server = server;
        this.connection = connection;
    }

    @Override
    public void handleHello(ServerboundHelloPacket packet) {
        // No name check, encryption or authentication, and configuration starts without the login
        // acknowledgement that Minecraft's listener waits for.
        connection.send(new ClientboundLoginFinishedPacket(packet.name()));
        ServerConfigurationPacketListenerImpl listener = new ServerConfigurationPacketListenerImpl(server, connection, packet.name());
        connection.setupOutboundProtocol(ConfigurationProtocols.CLIENTBOUND);
        connection.setupInboundProtocol(ConfigurationProtocols.SERVERBOUND, listener);
        listener.startConfiguration();
    }

    @Override
    public void onDisconnect(String reason) {
        LOGGER.info("Connection lost during login: {}", reason);
    }
}
