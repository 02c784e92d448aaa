// Stand-in for Minecraft's ClientConfigurationPacketListenerImpl: the client's configuration listener, which hands over to play.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.configuration.ClientConfigurationPacketListener;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ClientboundSelectKnownPacks;
import net.minecraft.network.protocol.configuration.ServerboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ServerboundSelectKnownPacks;
import net.minecraft.network.protocol.game.GameProtocols;
import net.minecraft.server.MinecraftServer;

public class ClientConfigurationPacketListenerImpl extends ClientCommonPacketListenerImpl implements ClientConfigurationPacketListener {
    private final LevelLoadTracker levelLoadTracker;
    private final RegistryAccess.Frozen receivedRegistries;
    private final RegistryDataCollector registryDataCollector = new RegistryDataCollector();
    private final CommonListenerCookie cookie;

    public ClientConfigurationPacketListenerImpl(Minecraft minecraft, Connection connection, CommonListenerCookie commonListenerCookie) {
        super(minecraft, connection, commonListenerCookie);
        this.levelLoadTracker = commonListenerCookie.levelLoadTracker();
        this.receivedRegistries = commonListenerCookie.receivedRegistries();
        this.cookie = commonListenerCookie;
    }

    /** The client knows every pack the server names; this exchange stands for the registry sync. */
    @Override
    public void handleSelectKnownPacks(ClientboundSelectKnownPacks packet) {
        send(new ServerboundSelectKnownPacks(packet.knownPacks()));
    }

    @Override
    public void handleConfigurationFinished(ClientboundFinishConfigurationPacket packet) {
        connection.setupInboundProtocol(GameProtocols.CLIENTBOUND, new ClientPacketListener(minecraft, connection, cookie));
        send(ServerboundFinishConfigurationPacket.INSTANCE);
        connection.setupOutboundProtocol(GameProtocols.SERVERBOUND);
        // For the user and the tests: the raw ids the client joins with, to compare with the server's start lines.
        MinecraftServer.printRawIds("joined");
    }
}
