/*
 * Keeps a second, separate ExtensionRegistry of extension entries beside the entries of a normal
 * MappedRegistry, and presents both as one registry. Lookups for a single entry ask the extension
 * first and fall back to the base registry, while sizes, sets, iterators and streams combine the
 * two. Numeric ids are global: base entries keep ids 0 to super.size()-1, and extension index i
 * maps to id i + super.size(). Extension registration is allowed only while
 * RegistryShenanigans.isOpen() is true, and the first freeze installs a component lookup covering
 * both parts.
 */
package com.ralrivel.registry_shenanigans;

import com.google.common.collect.Iterators;
import com.google.common.collect.Sets;
import com.mojang.serialization.Lifecycle;
import com.ralrivel.registry_shenanigans.internal.ExtensionRegistry;
import com.ralrivel.registry_shenanigans.internal.RegistryModifier;
import com.ralrivel.registry_shenanigans.mixin.registries.MappedRegistryAccessor;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * <p>
 * A drop-in replacement for {@link MappedRegistry} with extension capabilities.
 * </p>
 * 
 * @param <T> The type of objects this registry holds.
 */
public final class ExtendableMappedRegistry<T> extends MappedRegistry<T> implements RegistryModifier<T>, ExtendableRegistry<T> {

    /**
     * Store for the extension entries; resetExtension swaps in a new, empty instance, dropping
     * whatever the previous one held.
     */
    private ExtensionRegistry<T> extension;

    public ExtendableMappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        super(key, lifecycle);
        // Must run before addExtendableRegistry publishes this instance, since nearly every
        // override dereferences the extension field.
        this.resetExtension();
        RegistryShenanigans.addExtendableRegistry(this);
    }

    public ExtendableMappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle initialLifecycle, boolean intrusiveHolders) {
        super(key, initialLifecycle, intrusiveHolders);
        this.resetExtension();
        RegistryShenanigans.addExtendableRegistry(this);
    }

    /**
     * Builds the empty extension with this registry's key and its current lifecycle.
     */
    void resetExtension() {
        this.extension = new ExtensionRegistry<>(this.key(), this.registryLifecycle());
    }

    /**
     * Freezes only the extension; the base part is frozen through freeze().
     */
    void freezeExtension() {
        this.extension.freeze();
    }

    @Override
    public Collection<Holder.Reference<T>> getExtensionHolderValues() {
        // Materializes the stream into a list, so callers get a snapshot rather than a lazy
        // stream.
        return this.extension.listElements().toList();
    }

    @Override
    public T registerExtension(ResourceKey<T> key, T r) {
        if (!RegistryShenanigans.isOpen())
            throw new UnsupportedOperationException("Cannot register extension values at this stage.");
        // Appends at the next free extension index: with 100 base entries and 2 extension entries,
        // the new entry gets index 2, which is global id 102.
        this.extension.registerAtId(key, r, RegistryShenanigans.EXTENSION, this.extension.size());
        return r;
    }

    @Override
    public T registerExtensionAtId(ResourceKey<T> key, T r, int nId) {
        if (!RegistryShenanigans.isOpen())
            throw new UnsupportedOperationException("Cannot register extension values at this stage.");
        // Turns the global id into an extension index: with 100 base entries, nId 105 becomes
        // index 5.
        this.extension.registerAtId(key, r, RegistryShenanigans.EXTENSION, nId - super.size());
        return r;
    }

    @Override
    public Holder.Reference<T> registerExtensionForHolder(ResourceKey<T> key, T r) {
        if (!RegistryShenanigans.isOpen())
            throw new UnsupportedOperationException("Cannot register extension values at this stage.");
        // Same placement as registerExtension, but hands back the created holder.
        return this.extension.registerAtId(key, r, RegistryShenanigans.EXTENSION, this.extension.size());
    }

    @Override
    public Holder.Reference<T> registerExtensionForHolderAtId(ResourceKey<T> key, T r, int nId) {
        if (!RegistryShenanigans.isOpen())
            throw new UnsupportedOperationException("Cannot register extension values at this stage.");
        // Same global-to-index shift as registerExtensionAtId.
        return this.extension.registerAtId(key, r, RegistryShenanigans.EXTENSION, nId - super.size());
    }

    @Override
    public boolean isExtensionValue(T r) {
        // Checks membership by value through the extension's reverse key lookup, so base values
        // give false.
        return this.extension.getResourceKey(r).isPresent();
    }

    @Override
    public HolderGetter<T> createExtensionRegistrationLookup() {
        // Unlike the register methods, a closed API raises IllegalStateException here.
        if (!RegistryShenanigans.isOpen())
            throw new IllegalStateException("API is not open");

        return new HolderGetter<T>() {

            @Override
            public @NonNull Optional<Holder.Reference<T>> get(@NonNull ResourceKey<T> id) {
                // Resolves through this whole registry, extension first and then base. Extension
                // entries can therefore refer to base entries and to earlier extension entries. A
                // missing key surfaces as getOrThrow's exception and never as an empty Optional.
                return Optional.of(ExtendableMappedRegistry.this.getOrThrow(id));
            }

            @Override
            public @NonNull Optional<HolderSet.Named<T>> get(@NonNull TagKey<T> id) {
                return Optional.of(ExtendableMappedRegistry.this.getOrThrow(id));
            }
            
        };
    }

    @Override
    public int getId(@Nullable T r) {
        // The extension is checked first. A result of -1 means the value is not in it, and the
        // base id is used; an extension index is shifted by the base size into a global id.
        int id = this.extension.getId(r);
        return id == -1 ? super.getId(r) : id + super.size();
    }
    
    @Override
    public @NonNull Identifier getKey(@NonNull T thing) {
        // A null result means the value is not in the extension, so the base registry supplies the
        // key.
        Identifier id = this.extension.getKey(thing);
        return id == null ? super.getKey(thing) : id;
    }

    @Override
    public @NonNull T getValue(@Nullable Identifier key) {
        T result = this.extension.getValue(key);
        return result == null ? super.getValue(key) : result;
    }
    
    @Override
    public @NonNull T byId(int id) {
        // Subtracts the base size to get an extension index: with 100 base entries, id 103 asks
        // the extension for index 3. A null result defers to the base registry with the unshifted
        // id.
        T result = this.extension.byId(id - super.size());
        return result == null ? super.byId(id) : result;
    }

    @Override
    public @NonNull Optional<HolderSet.Named<T>> get(@NonNull TagKey<T> id) {
        // When a tag key exists in both parts, the extension's set wins.
        return this.extension.get(id).or(() -> super.get(id));
    }

    @Override
    public @NonNull Optional<Holder.Reference<T>> get(int id) {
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
        // Looks the value up directly in the extension's value-to-holder map; a value missing
        // there is wrapped by the base registry.
        Holder.Reference<T> holder = this.extension.getByValue().get(value);
        return holder == null ? super.wrapAsHolder(value) : holder;
    }

    @Override
    public int size() {
        // Because this total already includes the extension, every id shift in this class uses
        // super.size() instead of size().
        return super.size() + this.extension.size();
    }

    @Override
    public @NonNull Optional<RegistrationInfo> registrationInfo(@NonNull ResourceKey<T> element) {
        return this.extension.registrationInfo(element).or(() -> super.registrationInfo(element));
    }

    @Override
    public @NonNull Iterator<T> iterator() {
        // Base elements come first and extension elements after, matching the global id order.
        return Iterators
            .concat(
                super.iterator(),
                this.extension.iterator()
            );
    }

    @Override
    public @Nullable T getValue(@Nullable ResourceKey<T> key) {
        T value = this.extension.getValue(key);
        return value != null ? value : super.getValue(key);
    }

    @Override
    public @NonNull Set<Identifier> keySet() {
        // Sets.union returns an unmodifiable view over both sets, and keys present in both appear
        // once.
        return Sets
            .union(
                super.keySet(),
                this.extension.keySet()
            );
    }

    @Override
    public @NonNull Set<ResourceKey<T>> registryKeySet() {
        return Sets
            .union(
                super.registryKeySet(),
                this.extension.registryKeySet()
            );
    }

    
    @Override
    public @NonNull Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return Sets
            .union(
                super.entrySet(),
                this.extension.entrySet()
            );
    }

    @Override
    public @NonNull Stream<Holder.Reference<T>> listElements() {
        return Stream
            .concat(
                super.listElements(),
                this.extension.listElements()
            );
    }

    @Override
    public boolean isEmpty() {
        // Empty only when both parts are empty.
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
    public @NonNull Registry<T> freeze() {
        // Reads the frozen flag before calling super.freeze(), so the component lookup is
        // installed only on the first freeze and later calls keep it.
        boolean wasFrozen = ((MappedRegistryAccessor) (Object) this).getFrozen();
        Registry<T> r = super.freeze();
        if (!wasFrozen)
            this.setExtendableComponentLookup(new ExtendableDataComponentLookup<>(((MappedRegistryAccessor) (Object) this).getById(), new ExtensionElementsSupplier()));
        return r;
    }

    @Override
    public Holder.@NonNull Reference<T> createIntrusiveHolder(@NonNull T value) {
        // Once the base is frozen, new intrusive holders come from the extension, so values built
        // after freezing get extension holders.
        if (((MappedRegistryAccessor) (Object) this).getFrozen())
            return this.extension.createIntrusiveHolder(value);
        return super.createIntrusiveHolder(value);
    }

    @Override
    public Registry.PendingTags<T> prepareTagReload(TagLoader.@NonNull LoadResult<T> tags) {
        // The base tag reload computed by super is merged with the extension's by the shared
        // helper.
        return ExtendableRegistry.prepareTagsReloadExtendable(this, extension, tags, super.prepareTagReload(tags));
    }

    @Override
    protected void refreshTagsInHolders() {
        // MappedRegistryMixin adds the extension holders from getExtensionHolderValues(), so tags
        // bound to either stay current.
        super.refreshTagsInHolders();
    }

    /**
     * Reads the extension field on every call, so a reset extension is picked up. It returns null
     * while the field is unset.
     */
    private class ExtensionElementsSupplier implements Supplier<DataComponentLookup<T>> {

        @Override
        public DataComponentLookup<T> get() {
            if (ExtendableMappedRegistry.this.extension == null)
                return null;
            return ExtendableMappedRegistry.this.extension.componentLookup();
        }

    }

}
