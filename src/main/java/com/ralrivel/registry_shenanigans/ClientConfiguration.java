/*
 * Client-only record that holds a level load tracker, a frozen registry access, a registry data
 * collector and a mod ID, and implements the helpers for registering extension values. Each
 * registration turns the registry key into the live ExtendableRegistry found in
 * BuiltInRegistries.REGISTRY. It then delegates either with an explicit numeric ID or by
 * appending. forMod derives a copy that differs only in the mod ID.
 */
package com.ralrivel.registry_shenanigans;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.client.multiplayer.RegistryDataCollector;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

@Environment(EnvType.CLIENT)
public record ClientConfiguration(LevelLoadTracker tracker,
                                  RegistryAccess.Frozen access,
                                  RegistryDataCollector collector, String modId)
        implements RemoteExtensionRegisterHelper, ExtensionRegisterHelper {
    @Override
    public <T> Holder.Reference<T> registerExtensionForHolder(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> id, T value, int nId) {
        // nId goes straight to the registry. In ExtendableDefaultedRegistry it is a full registry
        // ID, and the base size is subtracted from it to get the slot inside the extension.
        return extendable(registry).registerExtensionForHolderAtId(id, value, nId);
    }

    /**
     * Appends after the values registered before, so values take ids in arrival order.
     */
    @Override
    public <T> Holder.Reference<T> registerExtensionForHolder(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> id, T value) {
        return extendable(registry).registerExtensionForHolder(id, value);
    }

    @Override
    public Item.Properties extensionItemProperties() {
        return ExtensionRegisterHelper.super.extensionItemProperties();
    }

    @Override
    public Item.Properties extensionItemPropertiesCopyComponentsOf(Item.Properties properties) {
        return ExtensionRegisterHelper.super.extensionItemPropertiesCopyComponentsOf(properties);
    }

    /**
     * Three checks run in order, and each failure throws UnsupportedOperationException. The key
     * must be listed among the extendable registries, must resolve in BuiltInRegistries.REGISTRY,
     * and its value must actually be an ExtendableRegistry. The unchecked cast relies on the key's
     * type parameter matching the registry's element type.
     */
    @SuppressWarnings("unchecked")
    private static <T> ExtendableRegistry<T> extendable(ResourceKey<? extends Registry<T>> registry) {
        if (!RegistryShenanigans.getExtendableRegistriesKeys().contains(registry)) {
            throw new UnsupportedOperationException("Non-extendable registry " +
                    registry.identifier());
        }
        var holder = BuiltInRegistries.REGISTRY.get(registry.identifier())
                .orElseThrow(() -> new UnsupportedOperationException("No such registry " + registry.identifier()));
        if (holder.value() instanceof ExtendableRegistry<?> reg) {
            return (ExtendableRegistry<T>) reg;
        } else {
            throw new UnsupportedOperationException("Invalid registry instance type for " +
                    registry.identifier() + ", found " + holder.value().getClass());
        }
    }

    /**
     * The tracker, access and collector references are shared with the new record, so only the mod
     * ID differs between copies.
     */
    ClientConfiguration forMod(String id) {
        return new ClientConfiguration(tracker, access, collector, id);
    }
}
