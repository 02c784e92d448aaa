/*
 * Lets a lambda implement the generic adaptTag for fluid state compound tags, since adaptTag
 * forwards to adaptFluidState, the single abstract method.
 */
package com.ralrivel.registry_shenanigans.adapters;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.material.FluidState;

@FunctionalInterface
public interface FluidStateAdapter extends Adapter<FluidState, CompoundTag>
{
	@Override
	default Optional<CompoundTag> adaptTag(CompoundTag compoundTag)
	{
		return this.adaptFluidState(compoundTag);
	}

	Optional<CompoundTag> adaptFluidState(CompoundTag compoundTag);
}
