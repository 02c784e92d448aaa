/*
 * Gives adapters registered for a namespace a chance to rewrite serialized NBT that the debug
 * messages call invalid: block states, item stacks, block entity types, mob effect instances and
 * fluid states. Each runner reads the ID string from the tag, takes its namespace, and asks
 * ExtendableRegistrySetupReceiver.INSTANCE for the adapters matching that target class and
 * namespace. It then tries them in map order and returns the first present adaptTag result paired
 * with true. If no adapter succeeds, or the ID cannot be read or parsed, the untouched input tag
 * comes back paired with false. Logging happens only when RegistryShenanigans.DO_DEBUG is set.
 */
package com.ralrivel.registry_shenanigans;

import it.unimi.dsi.fastutil.Pair;

import java.util.NoSuchElementException;
import java.util.Objects;

import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public class AdapterRunners {
    @ApiStatus.Internal
    public static Pair<Boolean, Tag> runBlockStateAdapters(Tag tag) {
        try {
            // State tags must be compounds. Any other tag type makes orElseThrow throw
            // NoSuchElementException, which the catch below turns into (false, tag).
            var comp = tag.asCompound().orElseThrow();
            // Block states store their ID under the capitalised "Name" key, not "id". A missing or
            // non-string entry throws NoSuchElementException.
            var name = comp.getString("Name").orElseThrow();
            var id = Identifier.tryParse(name);
            // tryParse yields null for a malformed ID, and requireNonNull turns that into a
            // NullPointerException that the catch handles. For example, "mymod:old_block" gives
            // namespace "mymod", and only adapters filed under "mymod" are fetched.
            var namespace = Objects.requireNonNull(id).getNamespace();
            var adapters = ExtendableRegistrySetupReceiver.INSTANCE.getMatchingAdapters(BlockState.class, namespace);
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.warn("Attempting to apply up to {} adapters over invalid block state for ID {}", adapters.size(), name);
            }
            for (var adapter : adapters.entrySet()) {
                // Each adapter receives a fresh copy of the compound, so an adapter that edits its
                // input and then fails cannot affect later adapters or the tag returned on
                // failure.
                var res = adapter.getValue().adaptTag(comp.copy());
                if (res.isPresent()) {
                    // The first successful adapter wins, and the remaining entries are not tried.
                    return Pair.of(true, res.get());
                }
            }
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.warn("Failed to validate any state adapter for block id {}", name);
            }
        } catch (NoSuchElementException | NullPointerException ex) {
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.error(ex.getMessage(), ex);
            }
        }
        // On failure the original tag is returned, not a copy.
        return Pair.of(false, tag);
    }

    @ApiStatus.Internal
    public static Pair<Boolean, Tag> runItemStackAdapters(Tag tag) {
        try {
            // A compound is read through its "id" string. If there is none, `or` tries the tag
            // itself as a string, so a bare string tag holding just the item ID is accepted too.
            var name = tag.asCompound().flatMap(c -> c.getString("id")).or(tag::asString).orElseThrow();
            var id = Identifier.tryParse(name);
            var namespace = Objects.requireNonNull(id).getNamespace();
            var adapters = ExtendableRegistrySetupReceiver.INSTANCE.getMatchingAdapters(ItemStack.class, namespace);
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.warn("Attempting to apply up to {} adapters over invalid item for ID {}", adapters.size(), name);
            }
            for (var adapter : adapters.entrySet()) {
                // The whole tag is copied rather than a compound, because here the input may be a
                // plain string tag.
                var res = adapter.getValue().adaptTag(tag.copy());
                if (res.isPresent()) {
                    return Pair.of(true, res.get());
                }
            }
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.warn("Failed to validate any stack adapter for item ID {}", name);
            }
        } catch (NoSuchElementException | NullPointerException ex) {
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.error(ex.getMessage(), ex);
            }
        }
        return Pair.of(false, tag);
    }


    @ApiStatus.Internal
    public static Pair<Boolean, Tag> runBlockEntityTypeAdapters(Tag tag) {
        try {
            // Unlike items, block entity data has no string fallback: the tag must be a compound
            // with an "id" string.
            var name = tag.asCompound().flatMap(c -> c.getString("id")).orElseThrow();
            var id = Identifier.tryParse(name);
            var namespace = Objects.requireNonNull(id).getNamespace();
            var adapters = ExtendableRegistrySetupReceiver.INSTANCE.getMatchingAdapters(BlockEntityType.class, namespace);
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.warn("Attempting to apply up to {} adapters over invalid block entity for ID {}", adapters.size(), name);
            }
            for (var adapter : adapters.entrySet()) {
                var res = adapter.getValue().adaptTag(tag.copy());
                if (res.isPresent()) {
                    return Pair.of(true, res.get());
                }
            }
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.warn("Failed to validate any block entity adapter for type ID {}", name);
            }
        } catch (NoSuchElementException | NullPointerException ex) {
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.error(ex.getMessage(), ex);
            }
        }
        return Pair.of(false, tag);
    }



    @ApiStatus.Internal
    public static Pair<Boolean, Tag> runMobEffectInstanceAdapters(Tag tag) {
        try {
            // Same rule as block entities: only a compound carrying an "id" string is accepted.
            var name = tag.asCompound().flatMap(c -> c.getString("id")).orElseThrow();
            var id = Identifier.tryParse(name);
            var namespace = Objects.requireNonNull(id).getNamespace();
            var adapters = ExtendableRegistrySetupReceiver.INSTANCE.getMatchingAdapters(MobEffectInstance.class, namespace);
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.warn("Attempting to apply up to {} adapters over invalid mob effect instance for ID {}", adapters.size(), name);
            }
            for (var adapter : adapters.entrySet()) {
                var res = adapter.getValue().adaptTag(tag.copy());
                if (res.isPresent()) {
                    return Pair.of(true, res.get());
                }
            }
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.warn("Failed to validate any mob effect instance adapter for ID {}", name);
            }
        } catch (NoSuchElementException | NullPointerException ex) {
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.error(ex.getMessage(), ex);
            }
        }
        return Pair.of(false, tag);
    }

    public static Pair<Boolean, Tag> runFluidStateAdapters(Tag tag) {
        try {
            var comp = tag.asCompound().orElseThrow();
            // Fluid states follow the block state layout and read the capitalised "Name" key.
            var name = comp.getString("Name").orElseThrow();
            var id = Identifier.tryParse(name);
            var namespace = Objects.requireNonNull(id).getNamespace();
            var adapters = ExtendableRegistrySetupReceiver.INSTANCE.getMatchingAdapters(FluidState.class, namespace);
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.warn("Attempting to apply up to {} adapters over invalid fluid state for ID {}", adapters.size(), name);
            }
            for (var adapter : adapters.entrySet()) {
                // A copy of the compound is passed so that failed attempts leave the original
                // intact.
                var res = adapter.getValue().adaptTag(comp.copy());
                if (res.isPresent()) {
                    return Pair.of(true, res.get());
                }
            }
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.warn("Failed to validate any state adapter for fluid id {}", name);
            }
        } catch (NoSuchElementException | NullPointerException ex) {
            if (RegistryShenanigans.DO_DEBUG) {
                RegistryShenanigans.LOGGER.error(ex.getMessage(), ex);
            }
        }
        return Pair.of(false, tag);
    }
}
