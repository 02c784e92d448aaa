/*
 * Wraps the Optional.flatMap call inside readBlockState and readFluidState, which turns the key
 * read from the tag's Name into a registry entry. When that lookup yields nothing, the tag goes to
 * the block-state or fluid-state adapters; if the runner reports a rewrite, the Name of the
 * rewritten tag is read again as a block or fluid key and passed through the same lookup function.
 * The second call's result is returned as it is, so a rewritten name that is also unknown still
 * ends empty and the caller treats it like any unknown name.
 */
package com.ralrivel.registry_shenanigans.mixin.common.adapters;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.ralrivel.registry_shenanigans.AdapterRunners;

import it.unimi.dsi.fastutil.Pair;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(NbtUtils.class)
public abstract class NbtUtilsMixin {
    /**
     * Adapters run only when the block lookup came back empty; the block is then looked up again
     * from the rewritten tag's Name.
     */
    @WrapOperation(
            method = "readBlockState",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Optional;flatMap(Ljava/util/function/Function;)Ljava/util/Optional;"
            )
    )
    private static <T> Optional<T> rs_adaptInvalidBlockStateLoad(Optional<?> instance, Function<?, ?> lookup, Operation<Optional<T>> original, @Local(argsOnly = true) CompoundTag tag) {
        // instance is the Optional key the game read from Name, and lookup maps such a key to the
        // registry entry; the first call is left exactly as the game made it.
        Optional<T> block = original.call(instance, lookup);
        if (block.isEmpty()) {
            Pair<Boolean, Tag> result = AdapterRunners.runBlockStateAdapters(tag);
            if (result.first()) {
                // Only the Name of the rewritten tag feeds the second lookup, and orElseThrow
                // makes a rewrite that is not a compound throw instead of reading nothing.
                block = original.call(result.second().asCompound().orElseThrow().read("Name", ResourceKey.codec(Registries.BLOCK)), lookup);
            }
        }
        return block;
    }

    /**
     * Same as for block states, over the fluid lookup.
     */
    @WrapOperation(
            method = "readFluidState",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Optional;flatMap(Ljava/util/function/Function;)Ljava/util/Optional;"
            )
    )
    private static <T> Optional<T> rs_adaptInvalidFluidStateLoad(Optional<?> instance, Function<?, ?> lookup, Operation<Optional<T>> original, @Local(argsOnly = true) CompoundTag tag) {
        Optional<T> fluid = original.call(instance, lookup);
        if (fluid.isEmpty()) {
            Pair<Boolean, Tag> result = AdapterRunners.runFluidStateAdapters(tag);
            if (result.first()) {
                // The same path as for blocks, with the rewritten Name read as a key of the fluid
                // registry.
                fluid = original.call(result.second().asCompound().orElseThrow().read("Name", ResourceKey.codec(Registries.FLUID)), lookup);
            }
        }
        return fluid;
    }
}
