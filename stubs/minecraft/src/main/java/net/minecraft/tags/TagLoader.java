// Plain stand-in for Minecraft's TagLoader: reads data/<namespace>/tags/<registry path>/<name>.json
// files ({"values": ["ns:id", ...]}) and resolves their ids through the registry's lookups. A tag
// naming a missing value is left out, with an error logged, as the game does.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.LoggerFactory;

public class TagLoader {
    public static <T> LoadResult<T> loadTagsForRegistry(ResourceManager resources, Registry<T> registry) {
        String folder = "tags/" + registry.key().identifier().getPath();
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        resources.listResources(folder, ".json").forEach((id, url) -> {
            List<Holder<T>> values = new ArrayList<>();
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                // Each entry must be a plain id; tag references (#ns:tag), optional entries and
                // the replace flag of Minecraft's format are not read, and one file per tag is
                // used where Minecraft merges every pack's files.
                for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                    ResourceKey<T> key = ResourceKey.create(registry.key(), Identifier.parse(value.getAsString()));
                    var holder = registry.get(key);
                    if (holder.isEmpty()) {
                        LoggerFactory.getLogger(TagLoader.class).error("Couldn't load tag {} as it is missing {}", id, key);
                        return;
                    }
                    values.add(holder.get());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            tags.put(TagKey.create(registry.key(), id), values);
        });
        return new LoadResult<>(registry.key(), tags);
    }

    /** Prepares and applies the tags of every registry of the given access. */
    public static void loadTagsForExistingRegistries(ResourceManager resources, RegistryAccess registries) {
        registries.registries().map(registry -> registry.prepareTagReload(loadTagsForRegistry(resources, (Registry) registry))).toList()
                .forEach(Registry.PendingTags::apply);
    }

    public record LoadResult<T>(ResourceKey<? extends Registry<T>> key, Map<TagKey<T>, List<Holder<T>>> tags) {
    }
}
