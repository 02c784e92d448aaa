// Plain stand-in for Minecraft's LayeredRegistryAccess: registry layers combined in order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class LayeredRegistryAccess<T extends Enum<T>> {
    private final List<T> keys;
    private final List<RegistryAccess.Frozen> values;

    public LayeredRegistryAccess(List<T> keys, List<RegistryAccess.Frozen> values) {
        this.keys = keys;
        this.values = values;
    }

    public LayeredRegistryAccess<T> replaceFrom(T from, RegistryAccess.Frozen... layers) {
        List<RegistryAccess.Frozen> next = new ArrayList<>(values.subList(0, keys.indexOf(from)));
        // Surplus layers are kept here, leaving more values than keys; Minecraft's replaceFrom
        // throws when too many are given.
        next.addAll(List.of(layers));
        while (next.size() < keys.size()) next.add(RegistryAccess.fromRegistries(Stream.empty()));
        return new LayeredRegistryAccess<>(keys, next);
    }

    public RegistryAccess.Frozen getLayer(T layer) {
        return values.get(keys.indexOf(layer));
    }

    public RegistryAccess.Frozen compositeAccess() {
        return RegistryAccess.fromRegistries(values.stream().flatMap(RegistryAccess::registries));
    }
}
