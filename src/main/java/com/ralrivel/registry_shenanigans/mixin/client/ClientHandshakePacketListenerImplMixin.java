package com.ralrivel.registry_shenanigans.mixin.client;

import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.protocol.login.ClientboundLoginFinishedPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientHandshakePacketListenerImpl.class)
@Environment(EnvType.CLIENT)
public abstract class ClientHandshakePacketListenerImplMixin {
    /**
     * Opens the API before configuration starts, so the values the server sends can register;
     * ClientConfigurationPacketListenerImplMixin closes and freezes it on SelectKnownPacks. An
     * aborted configuration stays open until the disconnect clears it.
     */
    @Inject(method = "handleLoginFinished", at = @At("HEAD"))
    private void rs_openForServerValues(ClientboundLoginFinishedPacket packet, CallbackInfo ci) {
        if (!RegistryShenanigans.isOpen())
            RegistryShenanigans.toggle();
    }
}
