// Plain stand-in for Minecraft's MappedRegistry. Members the mod reaches with super. or by
// overriding (refreshTagsInHolders) are accessible here, as the game's access widener makes them.
package net.minecraft.core;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.mojang.serialization.Lifecycle;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.Reference2IntMap;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponentLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ObjectList<Holder.Reference<T>> byId = new ObjectArrayList<>(256);
    private final Reference2IntMap<T> toId = new Reference2IntOpenHashMap<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new HashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceKey<T>, RegistrationInfo> registrationInfos = new IdentityHashMap<>();
    private Lifecycle registryLifecycle;
    private Map<TagKey<T>, HolderSet.Named<T>> allTags = Map.of();
    private boolean frozen;
    private @Nullable Map<T, Holder.Reference<T>> unregisteredIntrusiveHolders;
    private @Nullable DataComponentLookup<T> componentLookup;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this(key, lifecycle, false);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle initialLifecycle, boolean intrusiveHolders) {
        this.key = key;
        this.registryLifecycle = initialLifecycle;
        toId.defaultReturnValue(-1);
        if (intrusiveHolders) unregisteredIntrusiveHolders = new IdentityHashMap<>();
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Lifecycle registryLifecycle() {
        return registryLifecycle;
    }

    @Override
    public String toString() {
        return "Registry[" + key + " (" + registryLifecycle + ")]";
    }

    private void validateWrite(ResourceKey<T> key) {
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + key + ")");
    }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> key, T value, RegistrationInfo info) {
        validateWrite(key);
        if (byLocation.containsKey(key.identifier())) throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> holder;
        if (unregisteredIntrusiveHolders != null) {
            holder = unregisteredIntrusiveHolders.remove(value);
            if (holder == null) throw new AssertionError("Missing intrusive holder for " + key + ":" + value);
            holder.bindKey(key);
        } else {
            holder = byKey.computeIfAbsent(key, k -> Holder.Reference.createStandAlone(this, k));
            holder.bindValue(value);
        }
        byKey.put(key, holder);
        byLocation.put(key.identifier(), holder);
        byValue.put(value, holder);
        int id = byId.size();
        byId.add(holder);
        toId.put(value, id);
        registrationInfos.put(key, info);
        registryLifecycle = registryLifecycle.add(info.lifecycle());
        return holder;
    }

    @Override
    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : null;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(@Nullable T value) {
        return toId.getInt(value);
    }

    @Override
    public @Nullable T getValue(@Nullable ResourceKey<T> key) {
        Holder.Reference<T> holder = byKey.get(key);
        return holder != null ? holder.value() : null;
    }

    @Override
    public @Nullable T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public Optional<Holder.Reference<T>> get(int id) {
        return id >= 0 && id < byId.size() ? Optional.ofNullable(byId.get(id)) : Optional.empty();
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> id) {
        return Optional.ofNullable(byKey.get(id));
    }

    @Override
    public Optional<RegistrationInfo> registrationInfo(ResourceKey<T> key) {
        return Optional.ofNullable(registrationInfos.get(key));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public int size() {
        return byKey.size();
    }

    @Override
    public Iterator<T> iterator() {
        return Iterators.transform(byId.iterator(), Holder::value);
    }

    @Override
    public @Nullable T getValue(@Nullable Identifier key) {
        Holder.Reference<T> holder = byLocation.get(key);
        return holder != null ? holder.value() : null;
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        // Collects a new set at each call, so later registrations don't show in it; Minecraft
        // returns an unmodifiable live view over the key map.
        return byKey.entrySet().stream().map(e -> Map.entry(e.getKey(), e.getValue().value())).collect(Collectors.toSet());
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return byId.stream();
    }

    @Override
    public Stream<HolderSet.Named<T>> listTags() {
        return allTags.values().stream();
    }

    @Override
    public Stream<HolderSet.Named<T>> getTags() {
        return listTags();
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> id) {
        return Optional.ofNullable(allTags.get(id));
    }

    @Override
    public boolean isEmpty() {
        return byKey.isEmpty();
    }

    @Override
    public Optional<Holder.Reference<T>> getRandom(RandomSource random) {
        return byId.isEmpty() ? Optional.empty() : Optional.of(byId.get(random.nextInt(byId.size())));
    }

    @Override
    public boolean containsKey(Identifier key) {
        return byLocation.containsKey(key);
    }

    @Override
    public boolean containsKey(ResourceKey<T> key) {
        return byKey.containsKey(key);
    }

    @Override
    public Registry<T> freeze() {
        if (frozen) return this;
        frozen = true;
        byValue.forEach((value, holder) -> holder.bindValue(value));
        List<Identifier> unbound = byKey.entrySet().stream().filter(e -> !e.getValue().isBound()).map(e -> e.getKey().identifier()).toList();
        if (!unbound.isEmpty()) throw new IllegalStateException("Unbound values in registry " + key + ": " + unbound);
        if (unregisteredIntrusiveHolders != null) {
            if (!unregisteredIntrusiveHolders.isEmpty()) throw new IllegalStateException("Some intrusive holders were not registered: " + unregisteredIntrusiveHolders.values());
            unregisteredIntrusiveHolders = null;
        }
        componentLookup = new DataComponentLookup<>(Collections.<Holder<T>>unmodifiableList(byId));
        return this;
    }

    @Override
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        if (unregisteredIntrusiveHolders == null) throw new IllegalStateException("This registry can't create intrusive holders");
        validateWrite(null);
        return unregisteredIntrusiveHolders.computeIfAbsent(value, v -> Holder.Reference.createIntrusive(this, v));
    }

    @Override
    public @Nullable DataComponentLookup<T> componentLookup() {
        return componentLookup;
    }

    protected void refreshTagsInHolders() {
        Map<Holder.Reference<T>, List<TagKey<T>>> tagsForElement = new IdentityHashMap<>();
        byKey.values().forEach(holder -> tagsForElement.put(holder, new ArrayList<>()));
        allTags.forEach((tag, set) -> set.stream().forEach(holder -> tagsForElement.get((Holder.Reference<T>) holder).add(tag)));
        tagsForElement.forEach(Holder.Reference::bindTags);
    }

    @Override
    public PendingTags<T> prepareTagReload(TagLoader.LoadResult<T> result) {
        if (!frozen) throw new IllegalStateException("Invalid method used for tag loading");
        ImmutableMap.Builder<TagKey<T>, HolderSet.Named<T>> builder = ImmutableMap.builder();
        Map<TagKey<T>, List<Holder<T>>> contents = new HashMap<>();
        result.tags().forEach((id, values) -> {
            builder.put(id, new HolderSet.Named<>(this, id));
            contents.put(id, List.copyOf(values));
        });
        ImmutableMap<TagKey<T>, HolderSet.Named<T>> pending = builder.build();
        HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup.Delegate<>() {
            @Override
            public RegistryLookup<T> parent() {
                return MappedRegistry.this;
            }

            @Override
            public Optional<HolderSet.Named<T>> get(TagKey<T> id) {
                return Optional.ofNullable(pending.get(id));
            }

            @Override
            public Stream<HolderSet.Named<T>> listTags() {
                return pending.values().stream();
            }
        };
        return new PendingTags<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return MappedRegistry.this.key();
            }

            @Override
            public HolderLookup.RegistryLookup<T> lookup() {
                return lookup;
            }

            @Override
            public void apply() {
                pending.forEach((id, set) -> set.bind(contents.getOrDefault(id, List.of())));
                allTags = pending;
                refreshTagsInHolders();
            }

            @Override
            public int size() {
                return contents.size();
            }
        };
    }
}
