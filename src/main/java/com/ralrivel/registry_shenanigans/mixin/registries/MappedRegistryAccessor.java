/*
 * Exposes MappedRegistry's private id list, value-to-id map, value-to-holder map and frozen flag,
 * so ExtensionRegistry can place holders at chosen ids and report whether it is frozen.
 */
package com.ralrivel.registry_shenanigans.mixin.registries;

import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.Reference2IntMap;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;

import org.jetbrains.annotations.ApiStatus;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@ApiStatus.Internal
@Mixin(MappedRegistry.class)
public interface MappedRegistryAccessor<T> {

    /**
     * The holders in id order.
     */
    @Accessor
    ObjectList<Holder.Reference<T>> getById();

    /**
     * Maps each value to its id; registerAtId writes the chosen index here after moving the
     * holder.
     */
    @Accessor
    Reference2IntMap<T> getToId();

    @Accessor
    Map<T, Holder.Reference<T>> getByValue();

    /**
     * The same field as getByValue, for ExtensionRegistry, whose getByValue overrides that accessor.
     */
    @Accessor("byValue")
    Map<T, Holder.Reference<T>> getHoldersByValue();

    @Accessor
    boolean getFrozen();
}
