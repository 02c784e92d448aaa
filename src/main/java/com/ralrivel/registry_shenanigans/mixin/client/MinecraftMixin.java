package com.ralrivel.registry_shenanigans.mixin.client;

import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
@Environment(EnvType.CLIENT)
public abstract class MinecraftMixin {
    /**
     * Clears the values the server sent once the connection is closed, so the next connection
     * registers its own.
     */
    @Inject(method = "disconnect", at = @At("TAIL"))
    private void rs_clearExtensionsOnDisconnect(CallbackInfo ci) {
        RegistryShenanigans.clearExtensions();
    }
}
