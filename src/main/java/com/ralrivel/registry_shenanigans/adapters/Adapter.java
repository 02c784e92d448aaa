/*
 * Maps one NBT tag to an optional tag of the same type.
 */
package com.ralrivel.registry_shenanigans.adapters;

import java.util.Optional;

import net.minecraft.nbt.Tag;

public interface Adapter<T, E extends Tag>
{
	Optional<E> adaptTag(E tag);
}
