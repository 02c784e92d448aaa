// Plain stand-in for Minecraft's RegistryLayer: the layers of a server's registries.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;

public enum RegistryLayer {
    STATIC,
    WORLDGEN,
    DIMENSIONS,
    RELOADABLE;

    public static LayeredRegistryAccess<RegistryLayer> createRegistryAccess() {
        List<RegistryAccess.Frozen> layers = new ArrayList<>();
        layers.add(RegistryAccess.fromRegistries(BuiltInRegistries.REGISTRY.listElements().map(Holder::value)));
        while (layers.size() < values().length) layers.add(RegistryAccess.fromRegistries(Stream.empty()));
        return new LayeredRegistryAccess<>(List.of(values()), layers);
    }
}
