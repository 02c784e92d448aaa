/*
 * Hooks the client's configuration-phase packet listener so it can handle the mod's extension sync
 * packet and react when the server sends its known-packs selection. handleRegistryExtensionEntries
 * bundles the listener's load tracker, received registries and registry data collector into a
 * ClientConfiguration. It passes that, with the packet, to RegistryShenanigans.runLoadPacketValues
 * and then answers the server with the ServerBoundExtensionSyncPacket singleton. A separate
 * injection at the start of handleSelectKnownPacks calls toggle and then freezeExtensions, but
 * only while isOpen returns true.
 */
package com.ralrivel.registry_shenanigans.mixin.client;

import com.ralrivel.registry_shenanigans.ClientConfiguration;
import com.ralrivel.registry_shenanigans.RegistryShenanigans;
import com.ralrivel.registry_shenanigans.internal.ClientBoundExtensionSyncPacket;
import com.ralrivel.registry_shenanigans.internal.CustomClientBoundPacketListener;
import com.ralrivel.registry_shenanigans.internal.ServerBoundExtensionSyncPacket;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.client.multiplayer.CommonListenerCookie;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.client.multiplayer.RegistryDataCollector;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.configuration.ClientConfigurationPacketListener;
import net.minecraft.network.protocol.configuration.ClientboundSelectKnownPacks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientConfigurationPacketListenerImpl.class)
@Environment(EnvType.CLIENT)
public abstract class ClientConfigurationPacketListenerImplMixin extends ClientCommonPacketListenerImpl implements ClientConfigurationPacketListener, CustomClientBoundPacketListener {
    @Shadow @Final private LevelLoadTracker levelLoadTracker;

    @Shadow @Final private RegistryAccess.Frozen receivedRegistries;

    @Shadow @Final private RegistryDataCollector registryDataCollector;

    /**
     * Needed only so the class compiles against the superclass constructor.
     */
    protected ClientConfigurationPacketListenerImplMixin(Minecraft minecraft, Connection connection, CommonListenerCookie commonListenerCookie) {
        super(minecraft, connection, commonListenerCookie);
    }

    @Override
    @Unique
    public void handleRegistryExtensionEntries(ClientBoundExtensionSyncPacket packet) {
        // The three shadowed fields are the listener's own final state; the fourth argument is
        // passed as null.
        ClientConfiguration config = new ClientConfiguration(this.levelLoadTracker, this.receivedRegistries, this.registryDataCollector, null);
        RegistryShenanigans.runLoadPacketValues(packet, config);
        // The acknowledgement is sent only after runLoadPacketValues returns, so if that call
        // throws, no reply goes out.
        this.send(ServerBoundExtensionSyncPacket.INSTANCE);
    }

    /**
     * HEAD placement means this runs before the vanilla handler body processes the known-packs
     * packet.
     */
    @Inject(method = "handleSelectKnownPacks", at = @At("HEAD"))
    private void handleReceivePacksData(ClientboundSelectKnownPacks packet, CallbackInfo ci) {
        // When isOpen reports false, neither toggle nor freezeExtensions is called.
        if (RegistryShenanigans.isOpen()) {
            RegistryShenanigans.toggle();
            RegistryShenanigans.freezeExtensions();
        }
    }
}
