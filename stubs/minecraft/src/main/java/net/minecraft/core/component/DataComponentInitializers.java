// Plain stand-in for Minecraft's DataComponentInitializers: the queued default components of
// registry entries, bound onto their holders when the registries are (re)loaded. The list is
// accessible here, as the game's access widener makes it for the mod.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class DataComponentInitializers {
    protected final List<Initializer<?>> initializers = new ArrayList<>();

    public <T> void add(ResourceKey<T> key, DataComponentMap components) {
        initializers.add(new Initializer<>(key, components));
    }

    public void build(HolderLookup.Provider registries) {
        initializers.forEach(i -> i.apply(registries));
    }

    public record Initializer<T>(ResourceKey<T> key, DataComponentMap components) {
        void apply(HolderLookup.Provider registries) {
            ResourceKey<Registry<T>> registry = ResourceKey.createRegistryKey(key.registry());
            registries.<T>lookup(registry).flatMap(lookup -> lookup.get(key)).ifPresent(holder -> holder.bindComponents(components));
        }
    }
}
