// Plain stand-in for Minecraft's WorldLoader: builds a world's registries (static, data-driven,
// reloadable) from its data packs. load's lambda is lambda$load$0, as the mod's mixin expects.
package net.minecraft.server;

import com.mojang.datafixers.util.Pair;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.CloseableResourceManager;
import net.minecraft.world.level.WorldDataConfiguration;

public class WorldLoader {
    public static <D, R> CompletableFuture<R> load(InitConfig initConfig, WorldDataSupplier<D> worldDataSupplier, ResultFactory<D, R> resultFactory, Executor backgroundExecutor, Executor mainThreadExecutor) {
        return CompletableFuture.supplyAsync(initConfig.packConfig()::createResourceManager, backgroundExecutor).thenCompose(packsAndResourceManager -> {
            CloseableResourceManager resources = packsAndResourceManager.getSecond();
            LayeredRegistryAccess<RegistryLayer> initialLayers = RegistryLayer.createRegistryAccess();
            RegistryAccess.Frozen worldgen = RegistryDataLoader.load(resources, backgroundExecutor);
            LayeredRegistryAccess<RegistryLayer> layers = initialLayers.replaceFrom(RegistryLayer.WORLDGEN, worldgen);
            // Returns the world data alone, so the DIMENSIONS layer stays empty; Minecraft's
            // supplier also returns the dimension registries that fill it.
            D worldData = worldDataSupplier.get(new DataLoadContext(resources, packsAndResourceManager.getFirst(), layers.compositeAccess()));
            ReloadableServerResources.loadResources(resources, layers, initConfig, mainThreadExecutor).join();
            return CompletableFuture.completedFuture(resultFactory.create(resources, layers, worldData));
        });
    }

    /** The dedicated server's world load, with the class path's data packs, run on the calling thread. */
    public static LayeredRegistryAccess<RegistryLayer> loadWorld() {
        return WorldLoader.<WorldDataConfiguration, LayeredRegistryAccess<RegistryLayer>>load(
                new InitConfig(new PackConfig(false)),
                DataLoadContext::dataConfiguration,
                (resources, layers, worldData) -> layers,
                Runnable::run,
                Runnable::run
        ).join();
    }

    public record PackConfig(boolean safeMode) {
        public Pair<WorldDataConfiguration, CloseableResourceManager> createResourceManager() {
            // Always the default configuration and the class path's data folders; Minecraft's
            // builds both from its pack repository.
            return Pair.of(WorldDataConfiguration.DEFAULT, new ClassPathResourceManager());
        }
    }

    public record InitConfig(PackConfig packConfig) {
    }

    public record DataLoadContext(CloseableResourceManager resources, WorldDataConfiguration dataConfiguration, RegistryAccess.Frozen datapackWorldgen) {
    }

    @FunctionalInterface
    public interface WorldDataSupplier<D> {
        D get(DataLoadContext context);
    }

    @FunctionalInterface
    public interface ResultFactory<D, R> {
        R create(CloseableResourceManager resources, LayeredRegistryAccess<RegistryLayer> registries, D worldData);
    }
}
