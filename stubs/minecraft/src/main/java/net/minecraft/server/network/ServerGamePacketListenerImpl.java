// Stand-in for Minecraft's ServerGamePacketListenerImpl: a joined player's connection, which only waits for its end.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerGamePacketListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerGamePacketListenerImpl.class);
    private final String playerName;

    public ServerGamePacketListenerImpl(String playerName) {
        this.playerName = playerName;
    }

    @Override
    public void onDisconnect(String reason) {
        LOGGER.info("{} left the game: {}", playerName, reason);
    }
}
