// Stand-in for Minecraft's ServerLoginPacketListener: the server's handlers during login.
package net.minecraft.network.protocol.login;

import net.minecraft.network.PacketListener;

public interface ServerLoginPacketListener extends PacketListener {
    void handleHello(ServerboundHelloPacket packet);
}
