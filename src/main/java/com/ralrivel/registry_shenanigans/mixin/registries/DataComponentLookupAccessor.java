/*
 * Exposes DataComponentLookup's non-public scanForComponents, so callers can get the component
 * storage for one given data component type from a lookup.
 */
package com.ralrivel.registry_shenanigans.mixin.registries;

import net.minecraft.core.component.DataComponentLookup;
import net.minecraft.core.component.DataComponentType;

import org.jspecify.annotations.NonNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(DataComponentLookup.class)
public interface DataComponentLookupAccessor<T> {
    @Invoker
    <C> DataComponentLookup.@NonNull ComponentStorage<C, T> invokeScanForComponents(
            final @NonNull DataComponentType<C> type
    );
}
