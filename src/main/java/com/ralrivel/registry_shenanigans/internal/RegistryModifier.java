/*
 * Per-registry hooks whose defaults do nothing: the component lookup is ignored, intrusive holders
 * are off, and the extension holder list is empty.
 */
package com.ralrivel.registry_shenanigans.internal;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentLookup;

public interface RegistryModifier<T>
{
	default void setExtendableComponentLookup(DataComponentLookup<T> componentLookup)
	{}

	default boolean doesIntrusiveHolders()
	{
		return false;
	}

	default Collection<Holder.Reference<T>> getExtensionHolderValues()
	{
		return List.of();
	}
}
