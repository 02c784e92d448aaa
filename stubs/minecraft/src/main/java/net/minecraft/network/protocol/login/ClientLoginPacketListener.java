// Stand-in for Minecraft's ClientLoginPacketListener: the client's handlers during login.
package net.minecraft.network.protocol.login;

import net.minecraft.network.PacketListener;

public interface ClientLoginPacketListener extends PacketListener {
    void handleLoginFinished(ClientboundLoginFinishedPacket packet);
}
