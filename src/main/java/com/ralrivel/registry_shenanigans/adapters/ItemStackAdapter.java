/*
 * Forwards adaptTag to adaptItemStack, which takes any tag type, not only compound tags, so a
 * lambda suffices.
 */
package com.ralrivel.registry_shenanigans.adapters;

import java.util.Optional;

import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemStackAdapter extends Adapter<ItemStack, Tag>
{
	@Override
	default Optional<Tag> adaptTag(Tag inputTag)
	{
		return this.adaptItemStack(inputTag);
	}

	Optional<Tag> adaptItemStack(Tag inputTag);
}
