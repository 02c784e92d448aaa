// Stand-in for Minecraft's ServerConnectionListener: accepts sockets and handles each connection on its own thread.
package net.minecraft.server.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.login.LoginProtocols;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerConnectionListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerConnectionListener.class);
    private final MinecraftServer server;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    public ServerConnectionListener(MinecraftServer server) {
        this.server = server;
    }

    /** Returns the bound port (port 0 picks a free one). */
    public int startTcpServerListener(InetAddress address, int port) throws IOException {
        // Blocking socket, one accept thread and a thread per connection; Minecraft's listener
        // binds a Netty channel on shared event loops and returns nothing.
        serverSocket = new ServerSocket(port, 50, address);
        Thread acceptThread = new Thread(this::acceptConnections, "Server connection listener");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return serverSocket.getLocalPort();
    }

    private void acceptConnections() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Connection connection = new Connection(socket);
                connection.setupInboundProtocol(LoginProtocols.SERVERBOUND, new ServerLoginPacketListenerImpl(server, connection));
                connection.setupOutboundProtocol(LoginProtocols.CLIENTBOUND);
                connections.removeIf(c -> !c.isConnected());
                connections.add(connection);
                Thread thread = new Thread(connection::handleIncoming, "Server connection " + socket.getRemoteSocketAddress());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) LOGGER.error("Failed to accept a connection", e);
            }
        }
    }

    public void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        connections.forEach(connection -> connection.disconnect("Server closed"));
    }
}
