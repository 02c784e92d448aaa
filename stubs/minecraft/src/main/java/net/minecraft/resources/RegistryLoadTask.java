// Plain stand-in for Minecraft's RegistryLoadTask: builds one data-driven registry from the
// data/<namespace>/<registry path>/<name>.json files of the resource manager.
package net.minecraft.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Lifecycle;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.server.packs.resources.ResourceManager;

public class RegistryLoadTask<T> {
    private final MappedRegistry<T> registry;
    private final Function<JsonObject, T> decoder;

    public RegistryLoadTask(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, Function<JsonObject, T> decoder) {
        this.registry = new MappedRegistry<>(key, lifecycle);
        this.decoder = decoder;
    }

    /**
     * The first unreadable file throws at once, whereas Minecraft's loader collects the errors
     * from all files and reports them together.
     */
    public void loadFromResources(ResourceManager resources) {
        resources.listResources(registry.key().identifier().getPath(), ".json").forEach((id, url) -> {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                T value = decoder.apply(JsonParser.parseReader(reader).getAsJsonObject());
                registry.register(ResourceKey.create(registry.key(), id), value, RegistrationInfo.BUILT_IN);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public Registry<T> freezeRegistry() {
        return registry.freeze();
    }
}
