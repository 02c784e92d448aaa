/*
 * Lets a lambda implement the generic adaptTag for block state compound tags, since adaptTag
 * forwards to adaptBlockState, the single abstract method.
 */
package com.ralrivel.registry_shenanigans.adapters;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockStateAdapter extends Adapter<BlockState, CompoundTag>
{
	@Override
	default Optional<CompoundTag> adaptTag(CompoundTag compoundTag)
	{
		return this.adaptBlockState(compoundTag);
	}

	Optional<CompoundTag> adaptBlockState(CompoundTag compoundTag);
}
