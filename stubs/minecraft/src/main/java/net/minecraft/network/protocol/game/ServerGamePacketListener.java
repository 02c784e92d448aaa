// Stand-in for Minecraft's ServerGamePacketListener: the server side of play (the stand-in client sends nothing in play).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
}
