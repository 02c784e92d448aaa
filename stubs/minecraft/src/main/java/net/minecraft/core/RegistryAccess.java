// Plain stand-in for Minecraft's RegistryAccess: a set of registries looked up by key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    Stream<Registry<?>> registries();

    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    interface Frozen extends RegistryAccess {
    }

    static Frozen fromRegistries(Stream<? extends Registry<?>> registries) {
        Map<ResourceKey<?>, Registry<?>> map = new LinkedHashMap<>();
        // A repeated key lets the later registry replace the earlier one here; Minecraft's
        // ImmutableRegistryAccess collects to an unmodifiable map, which throws on duplicates.
        registries.forEach(r -> map.put(r.key(), r));
        return new ImmutableRegistryAccess(Map.copyOf(map));
    }

    record ImmutableRegistryAccess(Map<ResourceKey<?>, Registry<?>> map) implements Frozen {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) map.get(key));
        }

        @Override
        public Stream<Registry<?>> registries() {
            return map.values().stream();
        }
    }
}
