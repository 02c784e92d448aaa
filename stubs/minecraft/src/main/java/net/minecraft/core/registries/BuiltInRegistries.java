// Plain stand-in for Minecraft's BuiltInRegistries: the root registry and the built-in registries
// the mod names, each created through internalRegister and filled by its bootstrap at bootStrap().
package net.minecraft.core.registries;

import com.mojang.serialization.Lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.component.DataComponentInitializers;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class BuiltInRegistries {
    private static final Map<Identifier, Supplier<?>> LOADERS = new LinkedHashMap<>();
    private static final WritableRegistry<WritableRegistry<?>> WRITABLE_REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME), Lifecycle.stable());
    public static final Registry<? extends Registry<?>> REGISTRY = WRITABLE_REGISTRY;
    public static final DataComponentInitializers DATA_COMPONENT_INITIALIZERS = new DataComponentInitializers();
    public static final DefaultedRegistry<Block> BLOCK = registerDefaultedWithIntrusiveHolders(Registries.BLOCK, "air", registry -> Blocks.AIR);
    public static final DefaultedRegistry<Fluid> FLUID = registerDefaultedWithIntrusiveHolders(Registries.FLUID, "empty", registry -> Fluids.EMPTY);
    public static final DefaultedRegistry<Item> ITEM = registerDefaultedWithIntrusiveHolders(Registries.ITEM, "air", registry -> Items.AIR);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registerSimple(Registries.BLOCK_ENTITY_TYPE, registry -> BlockEntityType.CHEST);
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = registerDefaultedWithIntrusiveHolders(Registries.ENTITY_TYPE, "pig", registry -> EntityType.PIG);
    public static final Registry<MobEffect> MOB_EFFECT = registerSimple(Registries.MOB_EFFECT, registry -> MobEffects.SPEED);
    public static final Registry<GameRule<?>> GAME_RULE = registerSimple(Registries.GAME_RULE, registry -> GameRules.KEEP_INVENTORY);

    private static <T> Registry<T> registerSimple(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> loader) {
        return internalRegister(key, new MappedRegistry<>(key, Lifecycle.stable(), false), loader);
    }

    private static <T> DefaultedRegistry<T> registerDefaultedWithIntrusiveHolders(ResourceKey<? extends Registry<T>> key, String defaultKey, RegistryBootstrap<T> loader) {
        return internalRegister(key, new DefaultedMappedRegistry<>(defaultKey, key, Lifecycle.stable(), true), loader);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T, R extends WritableRegistry<T>> R internalRegister(ResourceKey<? extends Registry<T>> key, R registry, RegistryBootstrap<T> loader) {
        Identifier id = key.identifier();
        LOADERS.put(id, () -> loader.run(registry));
        WRITABLE_REGISTRY.register((ResourceKey) key, registry, RegistrationInfo.BUILT_IN);
        return registry;
    }

    /** Fills every built-in registry, then freezes them all. */
    public static void bootStrap() {
        LOADERS.forEach((id, loader) -> {
            // A loader that returns null throws here; Minecraft only logs that the registry could
            // not be bootstrapped and goes on.
            if (loader.get() == null) throw new IllegalStateException("Unable to bootstrap registry '" + id + "'");
        });
        // Nothing here checks that a defaulted registry holds its default key; Minecraft validates
        // each registry after freezing and throws on a missing default.
        WRITABLE_REGISTRY.freeze();
        for (Registry<?> registry : REGISTRY) {
            registry.freeze();
        }
    }

    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        Object run(Registry<T> registry);
    }
}
