package com.ralrivel.registry_shenanigans;

import com.google.common.collect.ImmutableMap;
import com.ralrivel.registry_shenanigans.adapters.Adapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.NonNull;

/**
 * A single shared instance. Every mutation and snapshot locks on INSTANCE.
 */
public class ExtendableRegistrySetupReceiver implements CleanupReceiver {
    
    static final ExtendableRegistrySetupReceiver INSTANCE = new ExtendableRegistrySetupReceiver();
    
    private ExtendableRegistrySetupReceiver() { }


    /**
     * Maps a registry key to the ids of mods that asked for network transfer. An empty set marks a
     * registry that is extendable without the network layer.
     */
    private final Map<ResourceKey<? extends Registry<?>>, Set<String>> REG_MAP = new HashMap<>();
    /**
     * A cached immutable copy. It is rebuilt only when regComod differs from expectedRegComod.
     */
    private transient Map<ResourceKey<? extends Registry<?>>, Set<String>> IMMUTABLE_REG_MAP;

    private final Map<Class<?>, Map<String, Map<Identifier, Adapter<?,?>>>> ADAPTER_MAP = new HashMap<>();
    private transient Map<Class<?>, Map<String, Map<Identifier, Adapter<?,?>>>> IMMUTABLE_ADAPTER_MAP;

    private volatile int regComod = 0;
    /**
     * The expected counters start at -1, so the first read builds a snapshot even if nothing was
     * ever registered.
     */
    private volatile int expectedRegComod = -1;
    private volatile int adaptComod = 0;
    private volatile int expectedAdaptComod = -1;

    /**
     * Marks the registry as eligible for Extension.
     * 
     * @param key the key of the registry to extend.
     */
    public void setForExtension(@NonNull ResourceKey<? extends Registry<?>> key) {
        synchronized (INSTANCE) {
            // putIfAbsent keeps any mod ids already recorded for this registry.
            REG_MAP.putIfAbsent(key, new HashSet<>());
            // Bumped even when the key was already present. That costs only one extra rebuild.
            regComod++;
        }
    }

    /**
     * Marks the registry as eligible for Extension.
     * 
     * @param id the id of the registry to extend.
     */
    public void setForExtension(@NonNull Identifier id) {
        ResourceKey<Registry<Object>> key = ResourceKey.createRegistryKey(id);
        this.setForExtension(key);
    }

    /**
     * Same as {@link #setForExtension(ResourceKey)}, with a slight variation.<br>
     * Entries getting registered for that extension will be transferred over the
     * network during login.
     * 
     * @param key the key of the registry to extend.
     * 
     * @see #setForExtension(ResourceKey)
     */
    public void setForExtensionWithNetworkLayer(@NonNull ResourceKey<? extends Registry<?>> key) {
        synchronized (INSTANCE) {
            // Records the mod set by setFor as needing the network layer. Calling it twice for the
            // same mod leaves a single entry.
            REG_MAP.computeIfAbsent(key, k -> new HashSet<>()).add(this.currentModId);
            this.regComod++;
        }
    }

    /**
     * Same as {@link #setForExtensionWithNetworkLayer(ResourceKey)}, taking the
     * id of the registry instead of its key.
     * 
     * @param id the id of the registry to extend.
     * 
     * @see #setForExtensionWithNetworkLayer(ResourceKey)
     */
    public void setForExtensionWithNetworkLayer(@NonNull Identifier id) {
        ResourceKey<Registry<Object>> key = ResourceKey.createRegistryKey(id);
        this.setForExtensionWithNetworkLayer(key);
    }


    @SuppressWarnings("unchecked")
    public <T, N extends Tag> Adapter<T, N> registerAdapter(Class<T> targetType, String name, String forNamespace, Adapter<T, N> adapter) {
        synchronized (INSTANCE) {
            // The adapter id uses the current mod id as namespace and name as path.
            Identifier id = Identifier.fromNamespaceAndPath(currentModId, name);
            Adapter<?,?> result = this.ADAPTER_MAP
                .computeIfAbsent(targetType, k -> new HashMap<>())
                .computeIfAbsent(forNamespace, k -> new HashMap<>())
                .computeIfAbsent(id, k -> {
                    adaptComod++;
                    return adapter;
                });
            return (Adapter<T, N>)result;
        }
    }

    @Override
    public <T> boolean removeAdapter(Class<T> targetType, String forNamespace, String name) {
        synchronized (INSTANCE) {
            Identifier id = Identifier.fromNamespaceAndPath(currentModId, name);
            // Missing levels fall back to throwaway maps, so an unknown type or namespace gives
            // false without adding entries.
            boolean res = this.ADAPTER_MAP
                .getOrDefault(targetType, new HashMap<>())
                .getOrDefault(forNamespace, new HashMap<>())
                .remove(id) != null;
                if (res) adaptComod++;
            return res;
        }
    }

    /**
     * Returns an immutable copy of the current map
     */
    Map<ResourceKey<? extends Registry<?>>, Set<String>> getRegMap() {
        synchronized (INSTANCE) {
            if (this.expectedRegComod != this.regComod) {
                IMMUTABLE_REG_MAP = ImmutableMap.copyOf(REG_MAP);
                expectedRegComod = regComod;
            }
            return IMMUTABLE_REG_MAP;
        }
    }

    /**
     * Returns an immutable copy of the current map
     */
    Map<Class<?>, Map<String, Map<Identifier, Adapter<?, ?>>>> getAdapterMap() {
        synchronized (INSTANCE) {
            if (this.expectedAdaptComod != this.adaptComod) {
                // Copies all three levels into immutable maps, so callers cannot change the
                // registrations through the snapshot.
                IMMUTABLE_ADAPTER_MAP =
                    Map.ofEntries(
                        ADAPTER_MAP
                            .entrySet()
                            .stream()
                            .map(
                                e -> Map.entry(
                                    e.getKey(),
                                    Map.<String, Map<Identifier, Adapter<?, ?>>>ofEntries(
                                        e.getValue()
                                            .entrySet()
                                            .stream()
                                            .<Map.Entry<String, Map<Identifier, Adapter<?,?>>>>map(
                                                x -> Map.entry(
                                                    x.getKey(),
                                                    Map.copyOf(x.getValue())
                                                ))
                                            .toArray(Map.Entry[]::new)
                                    )
                                )
                            ).toArray(Map.Entry[]::new)
                    );
                expectedAdaptComod = this.adaptComod;
            }
        }
        return IMMUTABLE_ADAPTER_MAP;
    }

    @SuppressWarnings("unchecked")
    <T> Map<Identifier, Adapter<T, Tag>> getMatchingAdapters(Class<T> targetType, String forNamespace) {
        // A raw cast. It holds because registerAdapter files each adapter under its own
        // targetType, and the runners hand each adapter the tag kind it takes. Unknown keys give
        // an empty map.
        return (Map<Identifier, Adapter<T, Tag>>) (Map)
            this.getAdapterMap()
            .getOrDefault(targetType, Map.of())
            .getOrDefault(forNamespace, Map.of());
    }

    private volatile String currentModId;
    /**
     * Sets the mod id used by later calls for adapter ids and network entries.
     */
    ExtendableRegistrySetupReceiver setFor(String modId) {
        this.currentModId = modId;
        return this;
    }
}
