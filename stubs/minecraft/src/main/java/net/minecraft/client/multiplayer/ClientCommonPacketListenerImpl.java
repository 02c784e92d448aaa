// Stand-in for Minecraft's ClientCommonPacketListenerImpl: what the client's configuration and play listeners share.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public abstract class ClientCommonPacketListenerImpl implements PacketListener {
    protected final Minecraft minecraft;
    protected final Connection connection;

    /**
     * Unlike Minecraft's constructor, this one ignores the cookie.
     */
    protected ClientCommonPacketListenerImpl(Minecraft minecraft, Connection connection, CommonListenerCookie commonListenerCookie) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    @Override
    public void onDisconnect(String reason) {
        minecraft.onConnectionLost(connection, reason);
    }
}
