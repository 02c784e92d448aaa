/*
 * Lets a lambda implement the generic adaptTag for mob effect compound tags, since adaptTag
 * forwards to adaptMobEffectInstance, the single abstract method.
 */
package com.ralrivel.registry_shenanigans.adapters;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;

@FunctionalInterface
public interface MobEffectInstanceAdapter extends Adapter<MobEffectInstance, CompoundTag>
{
	@Override
	default Optional<CompoundTag> adaptTag(CompoundTag tag)
	{
		return this.adaptMobEffectInstance(tag);
	}

	Optional<CompoundTag> adaptMobEffectInstance(CompoundTag compoundTag);
}
