// Plain stand-in for Minecraft's ValueInput: saved data being read.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public interface ValueInput {
    CompoundTag tag();
}
