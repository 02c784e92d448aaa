/*
 * Declares the contract for registries that hold extension entries beside their base ones, plus a
 * shared helper that merges base and extension tag reloads. Each Identifier overload builds a
 * ResourceKey under this registry's key and forwards it to the ResourceKey form. The AtId forms
 * take a global id counted over base and extension entries together. ExtendableMappedRegistry
 * passes its extension and its base reload result to the helper.
 */
package com.ralrivel.registry_shenanigans;

import com.google.common.collect.ImmutableMap;
import com.ralrivel.registry_shenanigans.internal.ExtensionRegistry;

import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

import org.jspecify.annotations.NonNull;

/**
 * Sealed, so only the two permitted registry classes can implement it.
 */
public sealed interface ExtendableRegistry<T> extends WritableRegistry<T> permits ExtendableDefaultedRegistry, ExtendableMappedRegistry {

    T registerExtension(ResourceKey<T> key, T value);

    default T registerExtension(Identifier id, T value) {
        // The key is created under this registry's own key, so an id names an entry of this
        // registry.
        return this.registerExtension(ResourceKey.create(this.key(), id), value);
    }

    /**
     * nId is a global id, for example base size plus the wanted extension index.
     */
    T registerExtensionAtId(ResourceKey<T> key, T value, int nId);

    default T registerExtensionAtId(Identifier id, T value, int nId) {
        return this.registerExtensionAtId(ResourceKey.create(this.key(), id), value, nId);
    }

    Holder.Reference<T> registerExtensionForHolder(ResourceKey<T> key, T value);

    default Holder.Reference<T> registerExtensionForHolder(Identifier id, T value) {
        return this.registerExtensionForHolder(ResourceKey.create(this.key(), id), value);
    }

    Holder.Reference<T> registerExtensionForHolderAtId(ResourceKey<T> key, T value, int nId);

    default Holder.Reference<T> registerExtensionForHolderAtId(Identifier id, T value, int nId) {
        return this.registerExtensionForHolderAtId(ResourceKey.create(this.key(), id), value, nId);
    }

    boolean isExtensionValue(T value);

    /**
     * <p>
     * Constructs a {@link HolderGetter} that can be used during extension
     * registration.
     * </p>
     * 
     * @return a HolderGetter usable during extension registration.
     */
    HolderGetter<T> createExtensionRegistrationLookup();

    /**
     * Merges the base pending tags and the extension's pending tags into one lookup. vanillaTags
     * is expected to be the base registry's reload of the same load result.
     */
    public static <T> Registry.PendingTags<T> prepareTagsReloadExtendable(
        ExtendableRegistry<T> registry,
        ExtensionRegistry<T> extension,
        TagLoader.LoadResult<T> tags,
        PendingTags<T> vanillaTags
        ) {

        // The extension computes its own pending tags from the same load result.
        final Registry.PendingTags<T> extensionTags = extension.prepareTagReload(tags);
        final HolderLookup.RegistryLookup<T> vanillaLookup = vanillaTags.lookup();
        final HolderLookup.RegistryLookup<T> extensionLookup = extensionTags.lookup();


        // Insertion order is kept: base tags come first, then tags found only in the extension,
        // which is also the order listTags returns.
        LinkedHashMap<TagKey<T>, HolderSet.Named<T>> tagsBuilder =  new LinkedHashMap<>();

        vanillaLookup.listTagIds().forEach(tagKey -> vanillaLookup.get(tagKey).ifPresent(x -> tagsBuilder.put(tagKey, x)));
        // putIfAbsent keeps the base set when both parts define the same tag key.
        extensionLookup.listTagIds().forEach(tagKey -> extensionLookup.get(tagKey).ifPresent(x -> tagsBuilder.putIfAbsent(tagKey, x)));

        // An immutable snapshot, so later changes to the builder cannot reach the lookup.
        final ImmutableMap<TagKey<T>, HolderSet.Named<T>> tagsMap = ImmutableMap.copyOf(tagsBuilder);

        // Only tag lookup and listing are overridden; parent returns the full registry, so element
        // lookups go through both parts.
        final HolderLookup.RegistryLookup.Delegate<T> lookup = new RegistryLookup.Delegate<T>() {

            @Override
            public @NonNull RegistryLookup<T> parent() {
                return registry;
            }

            @Override
            public @NonNull Optional<HolderSet.Named<T>> get(@NonNull TagKey<T> id) {
                return Optional.ofNullable(tagsMap.get(id));
            }

            @Override
            public @NonNull Stream<HolderSet.Named<T>> listTags() {
                return tagsMap.values().stream();
            }

        };

        return new Registry.PendingTags<T>() {

            @Override
            public @NonNull ResourceKey<? extends Registry<? extends T>> key() {
                return registry.key();
            }

            @Override
            public @NonNull RegistryLookup<T> lookup() {
                return lookup;
            }

            @Override
            public void apply() {
                vanillaTags.apply();
            }

            @Override
            public int size() {
                // Adds the two pending counts, for example 3 base and 2 extension tags give 5.
                return vanillaTags.size() + extensionTags.size();
            }
        };
        
    }

     

}
