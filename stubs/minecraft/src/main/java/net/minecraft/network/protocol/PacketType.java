// Stand-in for Minecraft's PacketType: a packet's direction and name.
package net.minecraft.network.protocol;

import net.minecraft.resources.Identifier;

public record PacketType<T extends Packet<?>>(PacketFlow flow, Identifier id) {
    @Override
    public String toString() {
        return flow.name().toLowerCase() + "/" + id;
    }
}
