package com.ralrivel.registry_shenanigans.mixin.registries;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.ralrivel.registry_shenanigans.internal.RollbackIdMapper;

import net.minecraft.core.IdMapper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin({Block.class, Fluid.class})
public abstract class StateIdMapperMixin {
    /**
     * The block and fluid state id maps are created as RollbackIdMapper, so clearing extensions
     * can drop the states they added.
     */
    @WrapOperation(
            method = "<clinit>",
            at = @At(value = "NEW", target = "()Lnet/minecraft/core/IdMapper;")
    )
    private static <T> IdMapper<T> rs_createRollbackIdMapper(final Operation<IdMapper<T>> original) {
        return new RollbackIdMapper<>();
    }
}
