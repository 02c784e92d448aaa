// Stand-in for Minecraft's client class Minecraft: headless, it holds the one server connection and ends it.
package net.minecraft.client;

import java.io.IOException;
import java.net.Socket;

import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.login.LoginProtocols;
import net.minecraft.network.protocol.login.ServerboundHelloPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger(Minecraft.class);
    private static Minecraft instance;
    private Connection connection;
    private Thread networkThread;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Opens the connection and starts login; packets are handled on a network thread. */
    public synchronized void connect(String host, int port) throws IOException {
        if (connection != null) {
            throw new IllegalStateException("Already connected");
        }
        LOGGER.info("Connecting to {}, {}", host, port);
        Connection connection = new Connection(new Socket(host, port));
        connection.setupInboundProtocol(LoginProtocols.CLIENTBOUND, new ClientHandshakePacketListenerImpl(connection, this));
        connection.setupOutboundProtocol(LoginProtocols.SERVERBOUND);
        this.connection = connection;
        this.networkThread = new Thread(connection::handleIncoming, "Client network");
        this.networkThread.setDaemon(true);
        this.networkThread.start();
        connection.send(new ServerboundHelloPacket("Player"));
    }

    /** Closes the connection, if any, and waits until its packets are no longer handled. */
    public void disconnect() {
        Connection connection;
        Thread networkThread;
        synchronized (this) {
            connection = this.connection;
            networkThread = this.networkThread;
            this.connection = null;
            this.networkThread = null;
        }
        if (connection == null) return;
        connection.disconnect("Disconnected");
        if (networkThread != Thread.currentThread()) {
            try {
                networkThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The listeners report a closed connection here; the current one is then ended as by disconnect. */
    public void onConnectionLost(Connection connection, String reason) {
        LOGGER.info("Connection closed: {}", reason);
        synchronized (this) {
            if (this.connection != connection) return;
        }
        disconnect();
    }
}
