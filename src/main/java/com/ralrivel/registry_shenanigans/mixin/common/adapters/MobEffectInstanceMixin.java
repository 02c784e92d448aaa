/*
 * Gives saved mob effect data a second chance to load: when the game's load of a compound tag
 * yields nothing, the tag goes to the registered adapters, and if the runner reports a rewrite,
 * the rewritten tag is loaded once more through the same original call.
 */
package com.ralrivel.registry_shenanigans.mixin.common.adapters;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.ralrivel.registry_shenanigans.AdapterRunners;

import it.unimi.dsi.fastutil.Pair;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(MobEffectInstance.class)
public abstract class MobEffectInstanceMixin {
    /**
     * An empty load means the effect is unknown; the adapters may rewrite the tag, which is then
     * loaded in its place.
     */
    @WrapMethod(method = "load")
    private static Optional<MobEffectInstance> rs_adaptInvalidMobEffectInstanceLoad(CompoundTag tag, Operation<Optional<MobEffectInstance>> original) {
        Optional<MobEffectInstance> instance = original.call(tag);
        if (instance.isEmpty()) {
            Pair<Boolean, Tag> result = AdapterRunners.runMobEffectInstanceAdapters(tag);
            if (result.first()) {
                // Adapters answer with a general Tag, but load takes a compound, so a rewrite that
                // is not a compound throws here; the second load's result is kept even when empty,
                // with no third pass.
                instance = original.call(result.second().asCompound().orElseThrow());
            }
        }
        return instance;
    }
}
