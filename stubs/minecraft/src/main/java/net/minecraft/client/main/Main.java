// Stand-in for Minecraft's client entry point: headless, driven by console commands.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.server.Bootstrap;

/**
 * Minecraft's Main parses launch options and runs the windowed game; this one only bootstraps and
 * reads connect, disconnect and quit commands from standard input.
 */
public class Main {
    public static void main(String[] args) throws IOException {
        FabricLoaderImpl.INSTANCE.invokeMainEntrypoints();
        Bootstrap.bootStrap();
        Minecraft minecraft = new Minecraft();
        System.out.println("Client ready; commands: connect HOST:PORT, disconnect, quit");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // End of input quits too, so a client whose console closes does not linger.
        while ((line = console.readLine()) != null && !line.trim().equals("quit")) {
            String command = line.trim();
            if (command.equals("disconnect")) {
                minecraft.disconnect();
            } else if (command.startsWith("connect ")) {
                String address = command.substring("connect ".length()).trim();
                int colon = address.lastIndexOf(':');
                try {
                    minecraft.connect(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
                } catch (IOException | RuntimeException e) {
                    System.out.println("Can't connect to " + address + ": " + e);
                }
            } else if (!command.isEmpty()) {
                System.out.println("Unknown command: " + command);
            }
        }
        minecraft.disconnect();
    }
}
