package com.ralrivel.registry_shenanigans.mixin.common;

import com.ralrivel.registry_shenanigans.RegistryShenanigans;
import com.ralrivel.registry_shenanigans.internal.RollbackDataComponentInitializers;
import com.ralrivel.registry_shenanigans.internal.RollbackIdMapper;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Bootstrap.class)
public abstract class BootstrapMixin {
    /**
     * Extension setup runs before the built-in registries are first built, so their keys are known
     * when BuiltinRegistriesMixin reads them.
     */
    @Inject(method = "bootStrap", at = @At("HEAD"))
    private static void rs_runExtendableRegistriesSetup(CallbackInfo ci) {
        RegistryShenanigans.runExtendableRegistriesSetup();
    }

    /**
     * Once the base content is in, the state id maps and component initializers are frozen, so a
     * clear rolls back only what extensions added.
     */
    @Inject(method = "bootStrap", at = @At("TAIL"))
    private static void rs_initExtendableRegistries(CallbackInfo ci) {
        RegistryShenanigans.init();
        ((RollbackIdMapper<?>) Block.BLOCK_STATE_REGISTRY).freeze();
        ((RollbackIdMapper<?>) Fluid.FLUID_STATE_REGISTRY).freeze();
        ((RollbackDataComponentInitializers) BuiltInRegistries.DATA_COMPONENT_INITIALIZERS).freeze();
    }
}
