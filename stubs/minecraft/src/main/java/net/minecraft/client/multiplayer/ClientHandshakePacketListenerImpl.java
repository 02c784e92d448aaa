// Stand-in for Minecraft's ClientHandshakePacketListenerImpl: the client's login listener, which hands over to configuration.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.configuration.ConfigurationProtocols;
import net.minecraft.network.protocol.login.ClientLoginPacketListener;
import net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket;
import net.minecraft.server.RegistryLayer;

public class ClientHandshakePacketListenerImpl implements ClientLoginPacketListener {
    private final Connection connection;
    private final Minecraft minecraft;

    public ClientHandshakePacketListenerImpl(Connection connection, Minecraft minecraft) {
        this.connection = connection;
        this.minecraft = minecraft;
    }

    @Override
    public void handleLoginFinished(ClientboundLoginFinishedPacket packet) {
        // The client starts configuration knowing only its static (built-in) registries.
        CommonListenerCookie cookie = new CommonListenerCookie(new LevelLoadTracker(), RegistryLayer.createRegistryAccess().getLayer(RegistryLayer.STATIC));
        // Unlike Minecraft, which sends a login-acknowledged packet to the server between these
        // two protocol switches, this stub switches both protocols and sends nothing.
        connection.setupInboundProtocol(ConfigurationProtocols.CLIENTBOUND, new ClientConfigurationPacketListenerImpl(minecraft, connection, cookie));
        connection.setupOutboundProtocol(ConfigurationProtocols.SERVERBOUND);
    }

    @Override
    public void onDisconnect(String reason) {
        minecraft.onConnectionLost(connection, reason);
    }
}
