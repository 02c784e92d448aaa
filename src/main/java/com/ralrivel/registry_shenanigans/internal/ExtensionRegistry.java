package com.ralrivel.registry_shenanigans.internal;

import com.mojang.serialization.Lifecycle;
import com.ralrivel.registry_shenanigans.mixin.registries.MappedRegistryAccessor;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/**
 * The extension layer of an extendable registry: a registry of its own, under the same key, whose
 * ids count from its first value. Lookups of an id it lacks, negative ones included, answer null
 * or empty, so the base registry answers.
 */
public class ExtensionRegistry<T> extends MappedRegistry<T>
{
	public ExtensionRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle)
	{
		super(key, lifecycle);
	}

	public ExtensionRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean intrusiveHolders)
	{
		super(key, lifecycle, intrusiveHolders);
	}

	/**
	 * Places the value at index, any free one from 0: the indexes between stay empty until their
	 * values arrive, so values sent with their ids register whatever order they arrive in.
	 */
	public Holder.Reference<T> registerAtId(ResourceKey<T> key, T value, RegistrationInfo info, int index)
	{
		ObjectList<Holder.Reference<T>> byId = ((MappedRegistryAccessor<T>) (Object) this).getById();
		if (index < 0 || index < byId.size() && byId.get(index) != null)
			throw new IllegalStateException("Extension id " + index + " of " + key + " is " + (index < 0 ? "negative" : "taken by " + byId.get(index).key()));
		Holder.Reference<T> holder = this.register(key, value, info);
		// register appended the holder at the end; it moves to its index.
		byId.removeLast();
		byId.size(Math.max(byId.size(), index + 1));
		byId.set(index, holder);
		((MappedRegistryAccessor<T>) (Object) this).getToId().put(value, index);
		return holder;
	}

	public List<Holder.Reference<T>> getById()
	{
		return ((MappedRegistryAccessor<T>) (Object) this).getById();
	}

	/**
	 * Read through getHoldersByValue: this method has the signature of the accessor getByValue, so
	 * it replaces that accessor on this class.
	 */
	public Map<T, Holder.Reference<T>> getByValue()
	{
		return ((MappedRegistryAccessor<T>) (Object) this).getHoldersByValue();
	}

	public boolean isFrozen()
	{
		return ((MappedRegistryAccessor<T>) (Object) this).getFrozen();
	}
}
