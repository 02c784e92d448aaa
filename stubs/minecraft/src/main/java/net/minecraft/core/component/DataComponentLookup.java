// Plain stand-in for Minecraft's DataComponentLookup: finds the holders carrying a component
// value. scanForComponents and ComponentStorage are accessible here, as the game's access widener
// makes them for the mod.
package net.minecraft.core.component;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

import net.minecraft.core.Holder;

public class DataComponentLookup<T> {
    private final Iterable<Holder<T>> elements;

    public DataComponentLookup(Iterable<Holder<T>> elements) {
        this.elements = elements;
    }

    public <C> Collection<Holder<T>> findAll(DataComponentType<C> type, C value) {
        return scanForComponents(type).valueToComponent().get(value);
    }

    protected <C> ComponentStorage<C, T> scanForComponents(DataComponentType<C> type) {
        ImmutableMultimap.Builder<C, Holder<T>> builder = ImmutableMultimap.builder();
        for (Holder<T> holder : elements) {
            C value = holder.components().get(type);
            if (value != null) builder.put(value, holder);
        }
        return new ComponentStorage<>(builder.build());
    }

    public record ComponentStorage<C, T>(Multimap<C, Holder<T>> valueToComponent) {
    }
}
