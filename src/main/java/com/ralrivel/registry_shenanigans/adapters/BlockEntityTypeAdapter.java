/*
 * Lets a lambda implement the generic adaptTag for block entity compound tags, since adaptTag
 * forwards to adaptBlockEntityType, the single abstract method.
 */
package com.ralrivel.registry_shenanigans.adapters;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;

@FunctionalInterface
public interface BlockEntityTypeAdapter extends Adapter<BlockEntityType<?>, CompoundTag>
{
	@Override
	default Optional<CompoundTag> adaptTag(CompoundTag compoundTag)
	{
		return this.adaptBlockEntityType(compoundTag);
	}

	Optional<CompoundTag> adaptBlockEntityType(CompoundTag compoundTag);
}
