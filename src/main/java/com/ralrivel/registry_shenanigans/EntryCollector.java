package com.ralrivel.registry_shenanigans;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public interface EntryCollector {
    FriendlyByteBuf newEntryBuffer();

    /**
     * Returns the raw ID of the first state of the given block.
     * @param block The block to retrieve the first raw ID from
     * @return The first raw ID of the block, or -1 if it has no states
     */
    default int getFirstStateIdForBlock(Block block) {
        // Sorting makes the smallest raw ID win whatever order the states are listed in.
        return block.getStateDefinition()
                .getPossibleStates()
                .stream()
                .map(Block.BLOCK_STATE_REGISTRY::getId)
                .sorted()
                .findFirst()
                .orElse(-1);
    }

    /**
     * Returns the raw ID of the first state of the given fluid.
     * @param fluid The fluid to retrieve the first raw ID from
     * @return The first raw ID of the fluid, or -1 if it has no states
     */
    default int getFirstStateIdForFluid(Fluid fluid) {
        // Same rule as for blocks: the smallest fluid state raw ID, or -1 when there are no
        // states.
        return fluid.getStateDefinition()
                .getPossibleStates()
                .stream()
                .map(Fluid.FLUID_STATE_REGISTRY::getId)
                .sorted()
                .findFirst()
                .orElse(-1);
    }
}
