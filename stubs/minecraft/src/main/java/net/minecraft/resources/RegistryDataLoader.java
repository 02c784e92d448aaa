// Plain stand-in for Minecraft's RegistryDataLoader: loads the data-driven (worldgen) registries.
package net.minecraft.resources;

import com.mojang.serialization.Lifecycle;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.dimension.DimensionType;

public class RegistryDataLoader {
    public static RegistryAccess.Frozen load(ResourceManager resources, Executor backgroundExecutor) {
        // Only the dimension type registry is built, reading just its height, whereas Minecraft
        // loads every worldgen registry.
        List<RegistryLoadTask<?>> tasks = List.of(
                new RegistryLoadTask<>(Registries.DIMENSION_TYPE, Lifecycle.stable(), json -> new DimensionType(json.get("height").getAsInt()))
        );
        CompletableFuture.allOf(tasks.stream()
                .map(task -> CompletableFuture.runAsync(() -> task.loadFromResources(resources), backgroundExecutor))
                .toArray(CompletableFuture[]::new)).join();
        return RegistryAccess.fromRegistries(tasks.stream().map(RegistryLoadTask::freezeRegistry));
    }
}
