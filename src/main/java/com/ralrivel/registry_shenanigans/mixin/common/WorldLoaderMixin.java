/*
 * Runs the mod's extension loading during world loading, inside the lambda that WorldLoader.load
 * builds, immediately before RegistryLayer.createRegistryAccess is called. It packages the
 * resource manager, the WorldDataConfiguration from the packs pair and both executors into a
 * RegistryContext, then hands it to RegistryShenanigans.runLoadExtensionValues.
 */
package com.ralrivel.registry_shenanigans.mixin.common;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.datafixers.util.Pair;
import com.ralrivel.registry_shenanigans.RegistryContext;
import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executor;

import net.minecraft.server.WorldLoader;
import net.minecraft.server.packs.resources.CloseableResourceManager;
import net.minecraft.world.level.WorldDataConfiguration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WorldLoader.class)
public abstract class WorldLoaderMixin {
    /**
     * The target is the lambda named lambda$load$0; the parameter list below must match that
     * lambda's parameters in order, followed by the callback.
     */
    @Inject(
            method = "lambda$load$0",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/RegistryLayer;createRegistryAccess()Lnet/minecraft/core/LayeredRegistryAccess;")
    )
    private static <D, R> void rs_preDataLoadRegisterExtensions(
            Executor backgroundExecutor, WorldLoader.WorldDataSupplier<D> worldDataSupplier,
            WorldLoader.InitConfig initConfig, Executor mainThreadExecutor,
            WorldLoader.ResultFactory<D, R> resultFactory, Pair<WorldDataConfiguration, CloseableResourceManager> packsAndResourceManager,
            CallbackInfoReturnable<CompletionStage<R>> cir,
            @Local(name = "resources") CloseableResourceManager resources
    ) {
        // resources is the lambda's local of that name; the fifth context argument is null here.
        RegistryContext context = new RegistryContext(
                resources,
                packsAndResourceManager.getFirst(),
                backgroundExecutor,
                mainThreadExecutor,
                null
        );
        // Runs synchronously on the thread executing the lambda, so whatever it loads comes before
        // the layered registry access is created.
        RegistryShenanigans.runLoadExtensionValues(context);
    }
}
