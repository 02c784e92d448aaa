// Plain stand-in for Minecraft's HolderLookup: element and tag listings of a registry.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    Stream<HolderSet.Named<T>> listTags();

    default Stream<ResourceKey<T>> listElementIds() {
        return listElements().map(Holder.Reference::key);
    }

    default Stream<TagKey<T>> listTagIds() {
        return listTags().map(HolderSet.Named::key);
    }

    /**
     * The game's Provider also offers default helpers such as lookupOrThrow; this stub declares
     * only lookup, so any caller of those helpers fails against it.
     */
    interface Provider {
        <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);
    }

    interface RegistryLookup<T> extends HolderLookup<T>, HolderOwner<T> {
        ResourceKey<? extends Registry<? extends T>> key();

        Lifecycle registryLifecycle();

        interface Delegate<T> extends RegistryLookup<T> {
            RegistryLookup<T> parent();

            @Override
            default ResourceKey<? extends Registry<? extends T>> key() {
                return parent().key();
            }

            @Override
            default Lifecycle registryLifecycle() {
                return parent().registryLifecycle();
            }

            @Override
            default Optional<Holder.Reference<T>> get(ResourceKey<T> id) {
                return parent().get(id);
            }

            @Override
            default Stream<Holder.Reference<T>> listElements() {
                return parent().listElements();
            }

            @Override
            default Optional<HolderSet.Named<T>> get(TagKey<T> id) {
                return parent().get(id);
            }

            @Override
            default Stream<HolderSet.Named<T>> listTags() {
                return parent().listTags();
            }
        }
    }
}
