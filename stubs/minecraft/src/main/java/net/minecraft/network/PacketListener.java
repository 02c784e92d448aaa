// Stand-in for Minecraft's PacketListener: what a Connection hands its decoded packets to.
package net.minecraft.network;

public interface PacketListener {
    void onDisconnect(String reason);
}
