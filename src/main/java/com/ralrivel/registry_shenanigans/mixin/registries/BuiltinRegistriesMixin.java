/*
 * Hooks BuiltInRegistries' static initialiser so that listed builtin registries are swapped for
 * extendable versions and recorded in a registry of their own. At the start of class init, the set
 * of extendable keys is loaded. When the MappedRegistry for the root is constructed, a side
 * registry under the mod's namespace is created and registered in it. Each internalRegister call
 * with a listed key has its registry replaced by a defaulted or plain extendable copy with the
 * same lifecycle and intrusive-holder flag. That copy is added to the side registry before the
 * original registration runs. The data component initialiser is also replaced by a
 * rollback-capable one.
 */
package com.ralrivel.registry_shenanigans.mixin.registries;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.serialization.Lifecycle;
import com.ralrivel.registry_shenanigans.ExtendableDefaultedRegistry;
import com.ralrivel.registry_shenanigans.ExtendableMappedRegistry;
import com.ralrivel.registry_shenanigans.RegistryShenanigans;
import com.ralrivel.registry_shenanigans.internal.RegistryModifier;
import com.ralrivel.registry_shenanigans.internal.RollbackDataComponentInitializers;

import java.util.Set;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.component.DataComponentInitializers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BuiltInRegistries.class)
public abstract class BuiltinRegistriesMixin {

    @Shadow
    @Final
    private static WritableRegistry<WritableRegistry<?>> WRITABLE_REGISTRY;

    /**
     * Holds the builtin registries of listed keys, keyed by their registry keys. It is assigned
     * when the root registry is built, and every listed internalRegister call writes to it, so it
     * must exist before any of those calls.
     */
    @Unique
    private static WritableRegistry<Registry<?>> EXTENDABLE_REGISTRIES_REGISTRY;

    /**
     * Keys whose builtin registries become extendable; null until the HEAD injection below runs.
     */
    @Unique
    private static Set<ResourceKey<? extends Registry<?>>> TO_EXTEND_REGISTRIES;

    @Inject(
            method = "<clinit>",
            at = @At("HEAD")
    )
    private static void rs_aheadInitToExtendRegistries(CallbackInfo ci) {
        // Runs at HEAD so the set exists before any static field initialiser reaches
        // internalRegister, which reads it.
        TO_EXTEND_REGISTRIES = RegistryShenanigans.getExtendableRegistriesKeys();
    }

    // Creates the registry holding the extendable registries and registers it in the root registry
    @WrapOperation(
            method = "<clinit>",
            at = @At(value = "NEW", target = "(Lnet/minecraft/resources/ResourceKey;Lcom/mojang/serialization/Lifecycle;)Lnet/minecraft/core/MappedRegistry;")
    )
    private static MappedRegistry<WritableRegistry<?>> rs_instantiateWritableRegistryWrapper(
            final ResourceKey<Registry<WritableRegistry<?>>> key,
            final Lifecycle lifecycle,
            final Operation<MappedRegistry<WritableRegistry<?>>> original
    ) {
        // The root registry is built first. The side registry is then registered into it with
        // RegistryShenanigans.EXTENSION, so it can be found through the root like other
        // registries.
        final MappedRegistry<WritableRegistry<?>> res = original.call(key, lifecycle);
        final Identifier id = Identifier.fromNamespaceAndPath(RegistryShenanigans.MOD_ID, "registries");
        EXTENDABLE_REGISTRIES_REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(id), Lifecycle.experimental());
        // The raw ResourceKey cast bridges the side registry's Registry<?> element type to the
        // root's WritableRegistry<?> key type.
        res.register((ResourceKey) EXTENDABLE_REGISTRIES_REGISTRY.key(), EXTENDABLE_REGISTRIES_REGISTRY, RegistryShenanigans.EXTENSION);
        return res;
    }

    // Replaces the component initializers with the rollback-capable implementation
    @WrapOperation(
            method = "<clinit>",
            at = @At(value = "NEW", target = "()Lnet/minecraft/core/component/DataComponentInitializers;")
    )
    private static DataComponentInitializers rs_swapRollbackComponentInitializers(
            final Operation<DataComponentInitializers> original
    ) {
        // The original constructor is never called; the rollback implementation takes its place
        // entirely.
        return new RollbackDataComponentInitializers();
    }

    // Swaps out the instantiation of the related registry
    @WrapMethod(method = "internalRegister")
    private static <T, R extends WritableRegistry<T>> R rs_registryCreationEncapsulator(
            final ResourceKey<? extends Registry<T>> name,
            R registry,
            final BuiltInRegistries.RegistryBootstrap<T> loader,
            final Operation<R> original
    ) {
        // Keys outside the set pass through untouched. For listed keys, the registry is rebuilt
        // before the original method runs, so vanilla registration and bootstrap fill the
        // replacement.
        if (TO_EXTEND_REGISTRIES.contains(name)) {
            // The defaulted check has to come first, because DefaultedMappedRegistry is itself a
            // MappedRegistry and would otherwise be rebuilt without its default key.
            if (registry instanceof DefaultedMappedRegistry<?> defaulted) {
                // The default key's string form, the lifecycle and the intrusive-holder flag are
                // copied from the vanilla instance, which is then dropped. The flag is read
                // through RegistryModifier.
                @SuppressWarnings("unchecked") final R unsafe = (R) new ExtendableDefaultedRegistry<>(
                        defaulted.getDefaultKey().toString(),
                        name,
                        registry.registryLifecycle(),
                        ((RegistryModifier<T>)registry).doesIntrusiveHolders()
                );
                registry = unsafe;
            } else if (registry instanceof MappedRegistry<T>) {
                @SuppressWarnings("unchecked") final R unsafe = (R) new ExtendableMappedRegistry<>(
                        name,
                        registry.registryLifecycle(),
                        ((RegistryModifier<T>)registry).doesIntrusiveHolders()
                );
                registry = unsafe;
            } else if (System.getProperties().containsKey(String.format("%s_strict", RegistryShenanigans.MOD_ID))) {
                throw new IllegalStateException("Unknown registry implementation for builtin registry " + name);
            } else {
                RegistryShenanigans.LOGGER.warn("Unknown registry implementation for builtin registry {}", name);
            }

            ((WritableRegistry) EXTENDABLE_REGISTRIES_REGISTRY).register((ResourceKey) name, registry, RegistryShenanigans.EXTENSION);
        }
        // An unrecognised registry is still recorded in the side registry as is. The original
        // registration then runs with whichever instance was chosen.
        return original.call(name, registry, loader);
    }
}
