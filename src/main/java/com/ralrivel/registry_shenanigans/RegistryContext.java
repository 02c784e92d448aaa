/*
 * Implements the extension-registration helper as a record that carries the resource manager,
 * world data configuration, both executors and the mod id that every registration made through it
 * is filed under. Object registrations are routed to the built-in registry with the matching key,
 * and only after that key is found in the extendable list. Adapter registrations all pass through
 * the shared setup receiver, which is given this context's mod id before each one. forMod derives
 * a per-mod copy that keeps the other components.
 */
package com.ralrivel.registry_shenanigans;

import com.ralrivel.registry_shenanigans.adapters.Adapter;
import com.ralrivel.registry_shenanigans.adapters.BlockEntityTypeAdapter;
import com.ralrivel.registry_shenanigans.adapters.BlockStateAdapter;
import com.ralrivel.registry_shenanigans.adapters.FluidStateAdapter;
import com.ralrivel.registry_shenanigans.adapters.ItemStackAdapter;
import com.ralrivel.registry_shenanigans.adapters.MobEffectInstanceAdapter;

import java.util.concurrent.Executor;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public record RegistryContext(
        ResourceManager resourceManager,
        WorldDataConfiguration worldDataConfiguration,
        Executor backgroundExecutor,
        Executor mainThreadExecutor,
        String modId

) implements LocalExtensionRegisterHelper {

    @Override
    @SuppressWarnings("unchecked")
    public <T> Holder.Reference<T> registerExtensionForHolder(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> id, T value) {
        // This check runs before the lookup, so a registry that exists but is not listed as
        // extendable is rejected with the non-extendable message.
        if (!RegistryShenanigans.getExtendableRegistriesKeys().contains(registry)) {
            throw new UnsupportedOperationException("Non-extendable registry " + registry.identifier());
        }
        // The registry is looked up by identifier in the root registry, and a missing entry throws
        // instead of returning null.
        var holder = BuiltInRegistries.REGISTRY.get(registry.identifier()).orElseThrow(
                () -> new UnsupportedOperationException("No such registry " + registry.identifier())
        );

        // The unchecked cast to ExtendableRegistry<T> relies on the registry key's type parameter
        // matching the stored registry's element type.
        if (holder.value() instanceof ExtendableRegistry<?> extendable) {
            return ((ExtendableRegistry<T>) extendable).registerExtensionForHolder(id, value);
        }
        throw new UnsupportedOperationException("Invalid registry instance type for " + registry.identifier() + ", found " + holder.value().getClass());
    }

    public ValueHolder<? extends Adapter<BlockState, CompoundTag>, BlockState> registerBlockStateAdapter(String name, String forNameSpace, BlockStateAdapter adapter) {
        return registerAdapter(name, forNameSpace, BlockState.class, adapter);
    }

    public ValueHolder<? extends Adapter<ItemStack, ?>, ItemStack> registerItemStackAdapter(String name, String forNamespace, ItemStackAdapter adapter) {
        return registerAdapter(name, forNamespace, ItemStack.class, adapter);
    }

    @SuppressWarnings("unchecked")
    public ValueHolder<? extends Adapter<BlockEntityType<?>, ?>, BlockEntityType<?>> registerBlockEntityTypeAdapter(String name, String forNamespace, BlockEntityTypeAdapter adapter) {
        // The double cast is needed because BlockEntityType.class is typed as the raw
        // Class<BlockEntityType> and cannot be cast straight to Class<BlockEntityType<?>>.
        return registerAdapter(name, forNamespace, (Class<BlockEntityType<?>>) (Class<?>) BlockEntityType.class, adapter);
    }

    public ValueHolder<? extends Adapter<MobEffectInstance, CompoundTag>, MobEffectInstance> registerMobEffectInstanceAdapter(String name, String forNamespace, MobEffectInstanceAdapter adapter) {
        return registerAdapter(name, forNamespace, MobEffectInstance.class, adapter);
    }

    public ValueHolder<? extends Adapter<FluidState, CompoundTag>, FluidState> registerFluidStateAdapter(String name, String forNamespace, FluidStateAdapter adapter) {
        return registerAdapter(name, forNamespace, FluidState.class, adapter);
    }

    <T, N extends Tag, U extends Adapter<T, N>> ValueHolder<? extends Adapter<T, N>, T> registerAdapter(String name, String forNamespace, Class<T> targetType, U adapter) {
        // setFor(modId) is called on the shared instance right before the adapter is registered,
        // so the adapter is recorded under this context's mod id rather than one left from an
        // earlier call.
        Adapter<T, N> out = ExtendableRegistrySetupReceiver.INSTANCE.setFor(modId).registerAdapter(targetType, name, forNamespace, adapter);
        // The holder's identifier uses modId as namespace and name as path, so mod "abc" with name
        // "stone" gives abc:stone; forNamespace does not appear in it.
        return new ValueHolder<>(Identifier.fromNamespaceAndPath(modId, name), out, targetType);
    }

    /**
     * Only the mod id changes; the resource manager, configuration and both executors are shared
     * with this context.
     */
    RegistryContext forMod(String id) {
        return new RegistryContext(resourceManager, worldDataConfiguration, backgroundExecutor, mainThreadExecutor, id);
    }

}
