/*
 * Gives block entities whose saved type id no longer resolves a second chance in
 * BlockEntity.loadStatic. The first wrapper intercepts Optional.orElse on the decoded type. If
 * that Optional is empty, the saved tag goes to AdapterRunners.runBlockEntityTypeAdapters; on a
 * reported change, the rewritten compound is stored in a shared local and its id is decoded again
 * with TYPE_CODEC. The second wrapper, at TagValueInput.create, swaps in that shared compound so
 * the entity reads its data from the rewritten tag. Both share one per-call value, so they depend
 * on orElse running before create within the same loadStatic call.
 */
package com.ralrivel.registry_shenanigans.mixin.common.adapters;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.mojang.serialization.Codec;
import com.ralrivel.registry_shenanigans.AdapterRunners;

import it.unimi.dsi.fastutil.Pair;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.ValueInput;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(BlockEntity.class)
public abstract class BlockEntityMixin {
    /**
     * The same codec vanilla uses for the id, so re-decoding the rewritten tag follows identical
     * rules.
     */
    @Shadow @Final private static Codec<BlockEntityType<?>> TYPE_CODEC;

    @WrapOperation(
            method = "loadStatic",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Optional;orElse(Ljava/lang/Object;)Ljava/lang/Object;"
            )
    )
    private static <T> T rs_adaptInvalidBlockEntityLoad(Optional<T> instance, @Nullable T other, Operation<BlockEntityType<?>> original, @Local(argsOnly = true, name="tag") CompoundTag tag, @Share("be_tag") LocalRef<CompoundTag> diffTag) {
        Optional<T> opt = instance;
        if (instance.isEmpty()) {
            // unknown type: let the adapters rewrite the tag, then re-read its id
            Pair<Boolean, Tag> result = AdapterRunners.runBlockEntityTypeAdapters(tag);
            if (result.first()) {
                // If adapters report a change but return a non-compound tag, orElseThrow throws
                // instead of loading.
                CompoundTag compound = result.second().asCompound().orElseThrow();
                diffTag.set(compound);
                // The double cast only reinterprets the generic type; if the rewritten id still
                // fails to decode, opt stays empty and orElse yields other.
                opt = (Optional<T>) (Optional<?>) compound.read("id", TYPE_CODEC);
            }
        }

        // Cast back to T because original is typed for BlockEntityType.
        return (T) original.call(opt, other);
    }

    @WrapOperation(
            method = "loadStatic",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/storage/TagValueInput;create(Lnet/minecraft/util/ProblemReporter;Lnet/minecraft/core/HolderLookup$Provider;Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/world/level/storage/ValueInput;"
            )
    )
    private static ValueInput rs_adaptInvalidBlockEntityLoadApply(ProblemReporter problemReporter, HolderLookup.Provider holders, CompoundTag tag, Operation<ValueInput> original, @Share("be_tag") LocalRef<CompoundTag> diffTag) {
        CompoundTag compound = diffTag.get();

        // compound stays null unless the first wrapper found an empty type and the adapters
        // reported a change; otherwise the original tag is used.
        if (compound != null)
            tag = compound;

        return original.call(problemReporter, holders, tag);
    }
}
