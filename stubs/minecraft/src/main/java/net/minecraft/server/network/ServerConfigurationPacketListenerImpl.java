// Stand-in for Minecraft's ServerConfigurationPacketListenerImpl: runs the configuration task queue, then moves the player to play.
package net.minecraft.server.network;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.network.protocol.configuration.ServerboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ServerboundSelectKnownPacks;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.GameProtocols;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.config.SynchronizeRegistriesTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerConfigurationPacketListenerImpl implements ServerConfigurationPacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerConfigurationPacketListenerImpl.class);
    private final MinecraftServer server;
    private final Connection connection;
    private final String playerName;
    private final Queue<ConfigurationTask> configurationTasks = new ConcurrentLinkedQueue<>();
    private ConfigurationTask currentTask;

    public ServerConfigurationPacketListenerImpl(MinecraftServer server, Connection connection, String playerName) {
        this.server = server;
        this.connection = connection;
        this.playerName = playerName;
    }

    public void startConfiguration() {
        // Only the registry sync is queued; Minecraft's listener queues more tasks, among them the
        // join-world task.
        configurationTasks.add(new SynchronizeRegistriesTask());
        startNextTask();
    }

    @Override
    public void handleSelectKnownPacks(ServerboundSelectKnownPacks packet) {
        // Ends the task at once; Minecraft's listener first sends the registry data that the
        // client's known packs lack.
        finishCurrentTask(SynchronizeRegistriesTask.TYPE);
    }

    @Override
    public void handleConfigurationFinished(ServerboundFinishConfigurationPacket packet) {
        if (currentTask != null || !configurationTasks.isEmpty()) {
            throw new IllegalStateException("Client finished configuration with tasks left");
        }
        // Only the protocols switch and a message is sent; Minecraft's listener places the player
        // through its player list.
        connection.setupOutboundProtocol(GameProtocols.CLIENTBOUND);
        connection.setupInboundProtocol(GameProtocols.SERVERBOUND, new ServerGamePacketListenerImpl(playerName));
        LOGGER.info("{} joined the game", playerName);
        connection.send(new ClientboundSystemChatPacket(playerName + " joined the game"));
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    /** Starts the next queued task; when none is left, tells the client that configuration is over. */
    private void startNextTask() {
        if (currentTask != null) {
            throw new IllegalStateException("Task " + currentTask.type() + " has not finished yet");
        }
        ConfigurationTask task = configurationTasks.poll();
        if (task == null) {
            send(ClientboundFinishConfigurationPacket.INSTANCE);
            return;
        }
        currentTask = task;
        task.start(this::send);
    }

    private void finishCurrentTask(ConfigurationTask.Type type) {
        ConfigurationTask.Type current = currentTask != null ? currentTask.type() : null;
        if (!type.equals(current)) {
            throw new IllegalStateException("Unexpected request for task finish, current task: " + current + ", requested: " + type);
        }
        currentTask = null;
        startNextTask();
    }

    @Override
    public void onDisconnect(String reason) {
        LOGGER.info("{} lost connection during configuration: {}", playerName, reason);
    }
}
