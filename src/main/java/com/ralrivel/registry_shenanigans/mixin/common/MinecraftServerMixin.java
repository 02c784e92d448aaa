/*
 * Runs the extension clear at the tail of the server's stop, after the rest of stopServer has
 * finished, so a following world load can register its values again; the tests drive this path
 * with a server whose initServer returns false.
 */
package com.ralrivel.registry_shenanigans.mixin.common;

import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {
    /**
     * Clears the world's extension values once the server has stopped.
     */
    @Inject(method = "stopServer", at = @At("TAIL"))
    private void rs_clearExtensionsOnStop(CallbackInfo ci) {
        RegistryShenanigans.clearExtensions();
    }
}
