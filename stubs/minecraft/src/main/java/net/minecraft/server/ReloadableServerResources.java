// Plain stand-in for Minecraft's ReloadableServerResources: the reloadable part of a world's data
// (the static registries' tags, then the data components of registry entries), applied on the main thread.
package net.minecraft.server;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;

public class ReloadableServerResources {
    public static CompletableFuture<Void> loadResources(ResourceManager resources, LayeredRegistryAccess<RegistryLayer> registries, WorldLoader.InitConfig config, Executor mainThreadExecutor) {
        return CompletableFuture.runAsync(() -> {
            // Safe mode loads no data pack tags.
            if (!config.packConfig().safeMode()) TagLoader.loadTagsForExistingRegistries(resources, registries.getLayer(RegistryLayer.STATIC));
            BuiltInRegistries.DATA_COMPONENT_INITIALIZERS.build(registries.compositeAccess());
        }, mainThreadExecutor);
    }
}
