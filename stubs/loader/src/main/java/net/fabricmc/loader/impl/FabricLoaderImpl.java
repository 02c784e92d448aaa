// Plain stand-in for Fabric Loader (own code written from the mod's callers, not recalled from the real loader).
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Reads every fabric.mod.json the system class loader can see (the launch agent first adds the
 * jars of mods/ to it) and hands out the mods' entrypoints and mixin configs.
 */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /**
     * Stays SERVER until setEnvironmentType is called in this stub, whereas Fabric Loader takes
     * the side from its launcher.
     */
    private volatile EnvType environmentType = EnvType.SERVER;
    private volatile List<Mod> mods;
    private final Map<String, List<Entrypoint<?>>> entrypoints = new HashMap<>();
    private final AtomicBoolean mainEntrypointsInvoked = new AtomicBoolean();

    private FabricLoaderImpl() {
    }

    @Override
    public EnvType getEnvironmentType() {
        return environmentType;
    }

    /** Set by the launch agent from its argument, before any mod code runs. */
    public void setEnvironmentType(EnvType environmentType) {
        this.environmentType = environmentType;
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<Entrypoint<?>> list;
        synchronized (entrypoints) {
            list = entrypoints.get(key);
            if (list == null) {
                list = new ArrayList<>();
                for (Mod mod : getMods()) {
                    for (String className : mod.entrypoints.getOrDefault(key, List.of())) {
                        list.add(new Entrypoint<>(mod, key, className));
                    }
                }
                list = List.copyOf(list);
                entrypoints.put(key, list);
            }
        }
        for (Entrypoint<?> entrypoint : list) {
            entrypoint.checkType(type);
        }
        return (List) list;
    }

    /** Runs onInitialize() of every "main" entrypoint, in mod order; only the first call does anything. */
    public void invokeMainEntrypoints() {
        if (!mainEntrypointsInvoked.compareAndSet(false, true)) {
            return;
        }
        // In this stub, an exception from one onInitialize stops the remaining entrypoints,
        // whereas Fabric Loader runs every entrypoint and then throws the failures it collected.
        for (EntrypointContainer<ModInitializer> container : getEntrypointContainers("main", ModInitializer.class)) {
            container.getEntrypoint().onInitialize();
        }
    }

    /** The mixin config names of every mod that apply on the given side, in mod order. */
    public List<String> getMixinConfigs(EnvType side) {
        List<String> configs = new ArrayList<>();
        for (Mod mod : getMods()) {
            for (MixinConfig config : mod.mixins) {
                if (config.environment == null || config.environment.equals("*")
                        || config.environment.equalsIgnoreCase(side.name())) {
                    configs.add(config.name);
                }
            }
        }
        return configs;
    }

    private List<Mod> getMods() {
        List<Mod> result = mods;
        if (result == null) {
            synchronized (this) {
                result = mods;
                if (result == null) {
                    result = discoverMods();
                    mods = result;
                }
            }
        }
        return result;
    }

    private static List<Mod> discoverMods() {
        Map<String, Mod> byId = new LinkedHashMap<>();
        try {
            // In this stub, the mods are only the fabric.mod.json resources on the system class
            // loader; Fabric Loader also lists built-in mods such as minecraft and java, which
            // never appear here.
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            for (URL url : Collections.list(urls)) {
                Mod mod = readMod(url);
                Mod previous = byId.putIfAbsent(mod.id, mod);
                if (previous != null && !previous.source.equals(url.toString())) {
                    throw new IllegalStateException("Mod " + mod.id + " is present twice: " + previous.source + " and " + url);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not list fabric.mod.json resources", e);
        }
        return List.copyOf(byId.values());
    }

    private static Mod readMod(URL url) {
        JsonObject json;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + url, e);
        }
        if (!json.has("id") || !json.has("version")) {
            throw new IllegalStateException(url + " needs an \"id\" and a \"version\"");
        }
        String id = json.get("id").getAsString();
        String version = json.get("version").getAsString();
        String name = json.has("name") ? json.get("name").getAsString() : id;

        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classNames = new ArrayList<>();
                for (JsonElement element : asList(entry.getValue())) {
                    // The adapter key of an object entry is ignored, and the entrypoint is always
                    // built with its no-argument constructor, whereas Fabric Loader hands the
                    // value to the named language adapter.
                    String value = element.isJsonObject()
                            ? element.getAsJsonObject().get("value").getAsString()
                            : element.getAsString();
                    // Fabric Loader also accepts Class::method and Class::field references, which
                    // this stub rejects.
                    if (value.contains("::")) {
                        throw new IllegalStateException("Mod " + id + ": entrypoint " + value
                                + " names a member; this stand-in only takes class names");
                    }
                    classNames.add(value);
                }
                entrypoints.put(entry.getKey(), List.copyOf(classNames));
            }
        }

        List<MixinConfig> mixins = new ArrayList<>();
        if (json.has("mixins")) {
            for (JsonElement element : asList(json.get("mixins"))) {
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    String environment = object.has("environment") ? object.get("environment").getAsString() : null;
                    mixins.add(new MixinConfig(object.get("config").getAsString(), environment));
                } else {
                    mixins.add(new MixinConfig(element.getAsString(), null));
                }
            }
        }
        return new Mod(url.toString(), id, name, version, Map.copyOf(entrypoints), List.copyOf(mixins));
    }

    private static List<JsonElement> asList(JsonElement element) {
        return element.isJsonArray() ? element.getAsJsonArray().asList() : List.of(element);
    }

    private record MixinConfig(String name, String environment) {
    }

    /** One mod: its container, metadata and version in one object. */
    private static final class Mod implements ModContainer, ModMetadata, Version {
        final String source;
        final String id;
        final String name;
        final String version;
        final Map<String, List<String>> entrypoints;
        final List<MixinConfig> mixins;

        Mod(String source, String id, String name, String version,
            Map<String, List<String>> entrypoints, List<MixinConfig> mixins) {
            this.source = source;
            this.id = id;
            this.name = name;
            this.version = version;
            this.entrypoints = entrypoints;
            this.mixins = mixins;
        }

        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public String getFriendlyString() {
            return version;
        }

        @Override
        public String toString() {
            return id + " " + version;
        }
    }

    /**
     * One declared entrypoint. The object is created on first getEntrypoint(), without holding a
     * lock: a class whose static initialiser asks for its own entrypoint while it is being
     * initialised gets a second instance, and the first one stored is the one every caller sees.
     */
    private static final class Entrypoint<T> implements EntrypointContainer<T> {
        private final Mod mod;
        private final String key;
        private final String className;
        private volatile T instance;

        Entrypoint(Mod mod, String key, String className) {
            this.mod = mod;
            this.key = key;
            this.className = className;
        }

        void checkType(Class<?> type) {
            if (!type.isAssignableFrom(load(false))) {
                throw new IllegalStateException("Entrypoint " + className + " (\"" + key + "\", mod " + mod.id
                        + ") is not a " + type.getName());
            }
        }

        private Class<?> load(boolean initialize) {
            try {
                return Class.forName(className, initialize, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Entrypoint " + className + " (\"" + key + "\", mod " + mod.id
                        + ") not found", e);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public T getEntrypoint() {
            T value = instance;
            if (value != null) {
                return value;
            }
            T created;
            try {
                created = (T) load(true).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create entrypoint " + className + " (\"" + key
                        + "\", mod " + mod.id + ")", e);
            }
            synchronized (this) {
                if (instance == null) {
                    instance = created;
                }
                return instance;
            }
        }

        @Override
        public ModContainer getProvider() {
            return mod;
        }
    }
}
