// Stand-in for Minecraft's ClientGamePacketListener: the client's handlers in play.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleSystemChat(ClientboundSystemChatPacket packet);
}
