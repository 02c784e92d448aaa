// Stand-in for Minecraft's ClientPacketListener: the client's play listener, reduced to showing chat.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

public class ClientPacketListener extends ClientCommonPacketListenerImpl implements ClientGamePacketListener {
    public ClientPacketListener(Minecraft minecraft, Connection connection, CommonListenerCookie commonListenerCookie) {
        super(minecraft, connection, commonListenerCookie);
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        // Minecraft hands this to its chat listener; here it is only printed.
        System.out.println("[CHAT] " + packet.content());
    }
}
