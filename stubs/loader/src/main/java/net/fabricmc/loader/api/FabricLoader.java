// Plain stand-in for Fabric Loader (own code written from the mod's callers, not recalled from the real loader).
package net.fabricmc.loader.api;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** One container per entrypoint declared under {@code key}, in mod order. */
    <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type);

    EnvType getEnvironmentType();

    boolean isDevelopmentEnvironment();
}
