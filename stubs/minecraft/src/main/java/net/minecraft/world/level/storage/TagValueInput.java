// Plain stand-in for Minecraft's TagValueInput: saved data read from an NBT compound.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public record TagValueInput(ProblemReporter problemReporter, HolderLookup.Provider registries, CompoundTag tag) implements ValueInput {
    public static ValueInput create(ProblemReporter problemReporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(problemReporter, registries, tag);
    }
}
