// Plain stand-in for Minecraft's NbtUtils: reads block states (and, stand-in only, fluid states) from saved data.
package net.minecraft.nbt;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class NbtUtils {
    /** Reads {Name:"ns:block"} as the block's default state ("Properties" left out); an unknown block gives air. */
    public static BlockState readBlockState(HolderGetter<Block> blockGetter, CompoundTag tag) {
        Optional<? extends Holder<Block>> block = tag.read("Name", ResourceKey.codec(Registries.BLOCK)).flatMap(blockGetter::get);
        return block.isEmpty() ? Blocks.AIR.defaultBlockState() : block.get().value().defaultBlockState();
    }

    /** Reads {Name:"ns:fluid"} as the fluid's default state; an unknown fluid gives the empty fluid's. */
    public static FluidState readFluidState(HolderGetter<Fluid> fluidGetter, CompoundTag tag) {
        Optional<? extends Holder<Fluid>> fluid = tag.read("Name", ResourceKey.codec(Registries.FLUID)).flatMap(fluidGetter::get);
        return fluid.isEmpty() ? Fluids.EMPTY.defaultFluidState() : fluid.get().value().defaultFluidState();
    }
}
