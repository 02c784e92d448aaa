/*
 * Reads the default value holder of a DefaultedMappedRegistry. The same accessor also inherits the
 * MappedRegistryAccessor methods for that instance.
 */
package com.ralrivel.registry_shenanigans.mixin.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.Holder;

import org.jetbrains.annotations.ApiStatus;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@ApiStatus.Internal
@Mixin(DefaultedMappedRegistry.class)
public interface DefaultedMappedRegistryAccessor<T> extends MappedRegistryAccessor<T> {

    @Accessor
    Holder.Reference<T> getDefaultValue();
}
