/*
 * Adds RegistryModifier behaviour to every MappedRegistry. It remembers the intrusive-holders flag
 * passed to the three-argument constructor, lets the component lookup field be replaced, and
 * widens tag refreshing. When refreshTagsInHolders iterates the holder map's values, the holders
 * returned by getExtensionHolderValues are appended, so tags are rebound on those entries as well.
 */
package com.ralrivel.registry_shenanigans.mixin.registries;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.serialization.Lifecycle;
import com.ralrivel.registry_shenanigans.internal.RegistryModifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentLookup;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MappedRegistry.class)
public abstract class MappedRegistryMixin<T> implements RegistryModifier<T> {

    @Shadow
    private @Nullable DataComponentLookup<T> componentLookup;

    /**
     * Stays false unless the three-argument constructor ran. BuiltinRegistriesMixin reads it to
     * build a replacement with the same setting.
     */
    @Unique
    private boolean doIntrusiveHolders;

    @Inject(
            method = "<init>(Lnet/minecraft/resources/ResourceKey;Lcom/mojang/serialization/Lifecycle;Z)V",
            at = @At("TAIL")
    )
    private void registerDoIntrusiveHolders(
            final ResourceKey<? extends Registry<T>> key,
            final Lifecycle initialLifecycle,
            final boolean intrusiveHolders,
            final CallbackInfo ci
    ) {
        // Injected at TAIL, so the constructor has fully finished before the flag is recorded.
        this.doIntrusiveHolders = intrusiveHolders;
    }

    @Unique
    @Override
    public void setExtendableComponentLookup(DataComponentLookup<T> componentLookup) {
        // A null lookup is ignored rather than clearing the field, so this method can never reset
        // an existing lookup to null.
        if (componentLookup == null) {
            return;
        }
        this.componentLookup = componentLookup;
    }

    @Override
    public boolean doesIntrusiveHolders() {
        return this.doIntrusiveHolders;
    }

    @WrapOperation(
            method = "refreshTagsInHolders",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;values()Ljava/util/Collection;")
    )
    private Collection<Holder.Reference<T>> rs_expandValuesIterationByExtension(
            final Map<ResourceKey<T>, Holder.Reference<T>> instance,
            final Operation<Collection<Holder.Reference<T>>> original
    ) {
        final Collection<Holder.Reference<T>> c = original.call(instance);
        final Collection<Holder.Reference<T>> e = this.getExtensionHolderValues();
        // With no extension holders, the map's own view is returned without copying. Otherwise a
        // new list holds the map's holders followed by the extension holders, and the map itself
        // is left unchanged.
        if (e.isEmpty()) {
            return c;
        }
        final ArrayList<Holder.Reference<T>> out = new ArrayList<>(c);
        out.addAll(e);
        return out;
    }
}
