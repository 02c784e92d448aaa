// Plain stand-in for Minecraft's DefaultedMappedRegistry: unknown lookups answer the default entry.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Identifier defaultKey;
    private Holder.Reference<T> defaultValue;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean intrusiveHolders) {
        super(key, lifecycle, intrusiveHolders);
        this.defaultKey = Identifier.parse(defaultKey);
    }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> key, T value, RegistrationInfo info) {
        Holder.Reference<T> holder = super.register(key, value, info);
        if (defaultKey.equals(key.identifier())) defaultValue = holder;
        return holder;
    }

    @Override
    public int getId(@Nullable T value) {
        int id = super.getId(value);
        return id == -1 ? super.getId(defaultValue.value()) : id;
    }

    @Override
    public Identifier getKey(T value) {
        Identifier key = super.getKey(value);
        return key == null ? defaultKey : key;
    }

    @Override
    public T getValue(@Nullable Identifier key) {
        T value = super.getValue(key);
        return value == null ? defaultValue.value() : value;
    }

    @Override
    public T byId(int id) {
        T value = super.byId(id);
        return value == null ? defaultValue.value() : value;
    }

    @Override
    public Optional<Holder.Reference<T>> getRandom(RandomSource random) {
        return super.getRandom(random).or(() -> Optional.of(defaultValue));
    }

    @Override
    public Identifier getDefaultKey() {
        return defaultKey;
    }
}
