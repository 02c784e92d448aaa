/*
 * A defaulted registry that keeps normally registered values in the inherited MappedRegistry and
 * late-registered values in a separate ExtensionRegistry, and presents both as one registry.
 * Extension entries get numeric IDs offset by the base size, so local slot i appears as
 * super.size() + i. Lookups check the extension first and then the base, while iteration and key
 * sets list the base first and then the extension. Extension values can be registered only while
 * RegistryShenanigans.isOpen(). Package code may replace the extension with resetExtension or
 * freeze it, and the first freeze of the base installs a component lookup that also reads the
 * extension.
 */
package com.ralrivel.registry_shenanigans;

import com.google.common.collect.Iterators;
import com.google.common.collect.Sets;
import com.mojang.serialization.Lifecycle;
import com.ralrivel.registry_shenanigans.internal.ExtensionRegistry;
import com.ralrivel.registry_shenanigans.internal.RegistryModifier;
import com.ralrivel.registry_shenanigans.mixin.registries.DefaultedMappedRegistryAccessor;
import com.ralrivel.registry_shenanigans.mixin.registries.MappedRegistryAccessor;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class ExtendableDefaultedRegistry<T> extends DefaultedMappedRegistry<T> implements RegistryModifier<T>, ExtendableRegistry<T> {

    /**
     * Not final, because resetExtension swaps in a new instance; anything registered in the old
     * one is then no longer reachable through this registry.
     */
    private ExtensionRegistry<T> extension;
    public ExtendableDefaultedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean intrusiveHolders) {
        super(defaultKey, key, lifecycle, intrusiveHolders);
        // The extension exists before the registry is handed to
        // RegistryShenanigans.addExtendableRegistry.
        this.resetExtension();
        RegistryShenanigans.addExtendableRegistry(this);
    }

    void resetExtension() {
        this.extension = new ExtensionRegistry<>(this.key(), this.registryLifecycle(), true);
    }

    void freezeExtension() {
        if (RegistryShenanigans.DO_DEBUG) RegistryShenanigans.LOGGER.info("Freezing {} extension values in registry {}", this.extension.size(), this.key());
        this.extension.freeze();
        if (RegistryShenanigans.DO_DEBUG) RegistryShenanigans.LOGGER.info("Froze {} extension values in registry {}", this.extension.size(), this.key());
    }

    @Override
    public Collection<Holder.Reference<T>> getExtensionHolderValues() {
        return this.extension.listElements().toList();
    }

    @Override
    public T registerExtension(ResourceKey<T> key, T value) {
        if (!RegistryShenanigans.isOpen()) {
            throw new UnsupportedOperationException("Cannot register extension values at this stage.");
        }
        // The value is appended at local slot extension.size(). For example, with 100 base entries
        // and 3 extension entries it takes slot 3, which is global ID 103.
        this.extension.registerAtId(key, value, RegistryShenanigans.EXTENSION, this.extension.size());
        return value;
    }

    @Override
    public T registerExtensionAtId(ResourceKey<T> key, T value, int id) {
        if (!RegistryShenanigans.isOpen()) {
            throw new UnsupportedOperationException("Cannot register extension values at this stage.");
        }
        // The id parameter is a global ID. With 100 base entries, id 105 becomes local slot 5.
        this.extension.registerAtId(key, value, RegistryShenanigans.EXTENSION, id - super.size());
        return value;
    }

    @Override
    public Holder.Reference<T> registerExtensionForHolder(ResourceKey<T> key, T value) {
        if (!RegistryShenanigans.isOpen()) {
            throw new UnsupportedOperationException("Cannot register extension values at this stage.");
        }
        return this.extension.registerAtId(key, value, RegistryShenanigans.EXTENSION, this.extension.size());
    }

    @Override
    public Holder.Reference<T> registerExtensionForHolderAtId(ResourceKey<T> key, T value, int id) {
        if (!RegistryShenanigans.isOpen()) {
            throw new UnsupportedOperationException("Cannot register extension values at this stage.");
        }
        // Same conversion from global ID to local slot as registerExtensionAtId, but the created
        // holder is returned.
        return this.extension.registerAtId(key, value, RegistryShenanigans.EXTENSION, id - super.size());
    }

    @Override
    public boolean isExtensionValue(T value) {
        // A value counts as an extension value only if the extension has a key for it. Base values
        // report false.
        return this.extension.getResourceKey(value).isPresent();
    }

    @Override
    public HolderGetter<T> createExtensionRegistrationLookup() {
        if (!RegistryShenanigans.isOpen()) {
            throw new IllegalStateException("API is not open");
        }
        // Both lookups go through this registry's getOrThrow, so the extension is checked before
        // the base. An unknown key or tag throws instead of yielding an empty Optional.
        return new HolderGetter<>() {
            @Override
            public @NonNull Optional<Holder.Reference<T>> get(@NonNull ResourceKey<T> id) {
                return Optional.of(ExtendableDefaultedRegistry.this.getOrThrow(id));
            }

            @Override
            public @NonNull Optional<HolderSet.Named<T>> get(@NonNull TagKey<T> id) {
                return Optional.of(ExtendableDefaultedRegistry.this.getOrThrow(id));
            }
        };
    }

    @SuppressWarnings("DataFlowIssue")
    @Override
    public int getId(@Nullable T thing) {
        // The extension reports -1 for values it does not hold, and the base ID is then used. An
        // extension value in local slot 2 with 100 base entries gets ID 102.
        int id = this.extension.getId(thing);
        if (id == -1) {
            id = super.getId(thing);
        } else {
            id += super.size();
        }
        return id;
    }

    @SuppressWarnings("DataFlowIssue")
    @Override
    public @NonNull Identifier getKey(@NonNull T thing) {
        // A null result means the value is not in the extension.
        Identifier identifier = this.extension.getKey(thing);
        if (identifier == null) {
            identifier = super.getKey(thing);
        }
        return identifier;
    }

    @SuppressWarnings("DataFlowIssue")
    @Override
    public @NonNull T getValue(@Nullable Identifier key) {
        T value = this.extension.getValue(key);
        if (value == null) {
            value = super.getValue(key);
        }
        return value;
    }

    @SuppressWarnings("DataFlowIssue")
    @Override
    public @NonNull T byId(int id) {
        // For a base ID the computed local slot is negative. Whenever the extension returns null,
        // the base lookup answers instead.
        T value = this.extension.byId(id - super.size());
        if (value == null) {
            value = super.byId(id);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NonNull Optional<Holder.Reference<T>> getRandom(@NonNull RandomSource random) {
        // The pick is drawn across both ID maps through ExtensionUtil.getRandomSafe. If that
        // yields nothing, the registry's default value holder is returned.
        return ExtensionUtil.<Holder.Reference<T>>getRandomSafe(((MappedRegistryAccessor<T>) (Object) this).getById(),
                        this.extension.getById(), random)
                .or(() -> Optional.of(((DefaultedMappedRegistryAccessor<T>) (Object) this).getDefaultValue()));
    }

    @Override
    public @NonNull Optional<HolderSet.Named<T>> get(@NonNull TagKey<T> id) {
        // Until the extension is frozen, tag lookups consult only the base. Afterwards, extension
        // tags take precedence.
        if (!this.extension.isFrozen())
            return super.get(id);
        return this.extension.get(id).or(() -> super.get(id));
    }

    @Override
    public @NonNull Optional<Holder.Reference<T>> get(int id) {
        // Same global-to-local offset as byId, with the base used when the extension has no
        // holder.
        return this.extension.get(id - super.size()).or(() -> super.get(id));
    }

    @Override
    public @NonNull Optional<Holder.Reference<T>> get(@NonNull Identifier id) {
        return this.extension.get(id).or(() -> super.get(id));
    }

    @Override
    public @NonNull Optional<Holder.Reference<T>> get(@NonNull ResourceKey<T> id) {
        return this.extension.get(id).or(() -> super.get(id));
    }

    @Override
    public @NonNull Holder<T> wrapAsHolder(@NonNull T value) {
        // Holders are looked up by value in the extension first, so extension values keep their
        // existing holders rather than getting new base ones.
        Holder.Reference<T> existingHolder = this.extension.getByValue().get(value);
        if (existingHolder == null) {
            return super.wrapAsHolder(value);
        }
        return existingHolder;
    }

    @Override
    public int size() {
        // Counting the extension entries keeps size consistent with the offset IDs that getId
        // hands out.
        return super.size() + this.extension.size();
    }

    @Override
    public @NonNull Optional<RegistrationInfo> registrationInfo(@NonNull ResourceKey<T> element) {
        return this.extension.registrationInfo(element)
                .or(() -> super.registrationInfo(element));
    }

    @Override
    public @NonNull Iterator<T> iterator() {
        // Base values come before extension values, which matches the order of their numeric IDs.
        return Iterators.concat(super.iterator(), this.extension.iterator());
    }

    @Override
    public @Nullable T getValue(@Nullable ResourceKey<T> key) {
        T value = this.extension.getValue(key);
        if (value == null) {
            return super.getValue(key);
        }
        return value;
    }

    @Override
    public @NonNull Set<Identifier> keySet() {
        // Sets.union returns an unmodifiable view over both sets, not a copy, and a key present in
        // both appears once.
        return Sets.union(super.keySet(), this.extension.keySet());
    }

    @Override
    public @NonNull Set<ResourceKey<T>> registryKeySet() {
        return Sets.union(super.registryKeySet(), this.extension.registryKeySet());
    }

    @Override
    public @NonNull Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return Sets.union(super.entrySet(), this.extension.entrySet());
    }

    @Override
    public @NonNull Stream<Holder.Reference<T>> listElements() {
        return Stream.concat(super.listElements(), this.extension.listElements());
    }

    @Override
    public boolean isEmpty() {
        // Empty only when neither part holds any entries.
        return super.isEmpty() && this.extension.isEmpty();
    }

    @Override
    public boolean containsKey(@NonNull Identifier key) {
        return super.containsKey(key) || this.extension.containsKey(key);
    }

    @Override
    public boolean containsKey(@NonNull ResourceKey<T> key) {
        return super.containsKey(key) || this.extension.containsKey(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NonNull Registry<T> freeze() {
        // The frozen flag is read before super.freeze changes it. The component lookup is replaced
        // only on the first freeze.
        boolean wasFrozen = ((DefaultedMappedRegistryAccessor<T>) (Object) this).getFrozen();
        Registry<T> result = super.freeze();
        if (!wasFrozen) {
            // The new lookup scans the base ID map and reads the extension's component lookup
            // through ExtensionElementsSupplier on each scan.
            this.setExtendableComponentLookup(new ExtendableDataComponentLookup<>(((DefaultedMappedRegistryAccessor<T>) (Object) this).getById(), new ExtensionElementsSupplier()));
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Holder.@NonNull Reference<T> createIntrusiveHolder(@NonNull T value) {
        // Once the base is frozen, new intrusive holders are created by the extension instead of
        // the base.
        if (((MappedRegistryAccessor<T>) (Object) this).getFrozen()) {
            return this.extension.createIntrusiveHolder(value);
        }
        return super.createIntrusiveHolder(value);
    }

    @Override
    public Registry.@NonNull PendingTags<T> prepareTagReload(TagLoader.@NonNull LoadResult<T> tags) {
        // The base's pending tags are computed first and then combined with the extension's tags
        // by the shared helper.
        return ExtendableRegistry.prepareTagsReloadExtendable(this, this.extension, tags, super.prepareTagReload(tags));
    }

    @Override
    @SuppressWarnings({"MixinAnnotationTarget", "UnresolvedMixinReference"})
    protected void refreshTagsInHolders(){
        super.refreshTagsInHolders();
    }

    /**
     * The supplier reads the extension field at the moment it is called, so a reset extension is
     * picked up. It returns null while no extension exists.
     */
    private class ExtensionElementsSupplier implements Supplier<DataComponentLookup<T>> {
        @Override
        public DataComponentLookup<T> get() {
            if (ExtendableDefaultedRegistry.this.extension == null) {
                return null;
            }
            return ExtendableDefaultedRegistry.this.extension.componentLookup();
        }
    }
}
