// Stand-in for Minecraft's DedicatedServer: listens on the configured address and takes console commands (stop).
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.RegistryLayer;

public class DedicatedServer extends MinecraftServer {
    private final String ip;
    private final int port;

    public DedicatedServer(LayeredRegistryAccess<RegistryLayer> registries, String ip, int port) {
        super(registries);
        this.ip = ip;
        this.port = port;
    }

    @Override
    protected boolean initServer() throws IOException {
        printRawIds("started");
        int boundPort = getConnection().startTcpServerListener(InetAddress.getByName(ip), port);
        System.out.println("Done! Listening on " + ip + ":" + boundPort + "; type stop to end the server");
        Thread console = new Thread(this::readConsole, "Server console handler");
        console.setDaemon(true);
        console.start();
        return true;
    }

    /** End of input stops the server too, so a server whose console closes does not linger. */
    private void readConsole() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            // Only stop is understood; Minecraft's console handler queues every line as a command.
            while ((line = reader.readLine()) != null && !line.trim().equals("stop")) {
                if (!line.isBlank()) System.out.println("Unknown command: " + line.trim());
            }
        } catch (IOException ignored) {
        }
        halt();
    }
}
