// Plain stand-in for Minecraft's NBT int tag.
package net.minecraft.nbt;

import java.util.Optional;

/**
 * Unlike Minecraft's Netty-based Connection, this one has no compression or encryption, and it
 * reads and handles packets on whichever thread calls handleIncoming rather than on a network
 * event loop.
 */
public record IntTag(int value) implements Tag {
    /**
     * Always builds a new tag; Minecraft caches small values.
     */
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public Optional<Integer> asInt() {
        return Optional.of(value);
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
