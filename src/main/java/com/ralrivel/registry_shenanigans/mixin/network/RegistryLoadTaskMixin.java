/*
 * Makes RegistryLoadTask's constructor build an ExtendableMappedRegistry in place of a plain
 * MappedRegistry whenever the registry key is in the mod's extendable set. Every other key keeps
 * the original constructor call.
 */
package com.ralrivel.registry_shenanigans.mixin.network;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.serialization.Lifecycle;
import com.ralrivel.registry_shenanigans.ExtendableMappedRegistry;
import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import java.util.Set;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.RegistryLoadTask;
import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * This mixin aims to instantiate extendable registry in place for those we care about
 */
@Mixin(RegistryLoadTask.class)
public abstract class RegistryLoadTaskMixin {

    /**
     * Fetched once, when the mixin class initialises, and shared by every load task.
     */
    @Unique
    private static final Set<ResourceKey<? extends Registry<?>>> TO_EXTEND_REGISTRIES = RegistryShenanigans.getExtendableRegistriesKeys();

    @WrapOperation(
            method = "<init>",
            at = @At(value = "NEW", target = "(Lnet/minecraft/resources/ResourceKey;Lcom/mojang/serialization/Lifecycle;)Lnet/minecraft/core/MappedRegistry;")
    )
    private <T> MappedRegistry<T> conditionallyInstantiateExtendableRegistry(
            final ResourceKey<? extends Registry<T>> key,
            final Lifecycle lifecycle,
            final Operation<MappedRegistry<T>> original
    ) {
        // Only listed keys get the extendable subclass. It receives the same key and lifecycle the
        // wrapped constructor would have been given.
        if (TO_EXTEND_REGISTRIES.contains(key)) {
            return new ExtendableMappedRegistry<>(key, lifecycle);
        }
        // Unlisted keys fall through to the unchanged MappedRegistry constructor.
        return original.call(key, lifecycle);
    }
}
