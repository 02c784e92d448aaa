/*
 * Adds two packet types to the configuration protocol by wrapping the builder calls that register
 * the select-known-packs packets. In the clientbound builder lambda, the call adding
 * CLIENTBOUND_SELECT_KNOWN_PACKS runs as usual, and the clientbound extension sync packet is then
 * added to the builder it returns. The serverbound lambda is handled the same way with
 * SERVERBOUND_SELECT_KNOWN_PACKS and the serverbound extension sync packet. As a result, each
 * added packet is registered directly after its select-known-packs counterpart.
 */
package com.ralrivel.registry_shenanigans.mixin.network;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Definitions;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.ralrivel.registry_shenanigans.RegistryShenanigans;
import com.ralrivel.registry_shenanigans.internal.ClientBoundExtensionSyncPacket;
import com.ralrivel.registry_shenanigans.internal.ServerBoundExtensionSyncPacket;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketType;
import net.minecraft.network.protocol.ProtocolInfoBuilder;
import net.minecraft.network.protocol.configuration.ClientConfigurationPacketListener;
import net.minecraft.network.protocol.configuration.ConfigurationProtocols;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ConfigurationProtocols.class)
public abstract class ConfigurationProtocolsMixin {

    /**
     * The expression narrows the match to the single addPacket call in lambda$static$1 whose
     * arguments are the clientbound select-known-packs type and codec. The Definition strings give
     * the exact owner and descriptor each id must match.
     */
    @WrapOperation(
            method = "lambda$static$1",
            at = @At("MIXINEXTRAS:EXPRESSION"))
    @Expression("?.addPacket(SELECT_KNOWN_PACKS, CODEC)")
    @Definitions(value = {
            @Definition(id = "addPacket", method = "Lnet/minecraft/network/protocol/ProtocolInfoBuilder;addPacket(Lnet/minecraft/network/protocol/PacketType;Lnet/minecraft/network/codec/StreamCodec;)Lnet/minecraft/network/protocol/ProtocolInfoBuilder;"),
            @Definition(id = "SELECT_KNOWN_PACKS", field = "Lnet/minecraft/network/protocol/configuration/ConfigurationPacketTypes;CLIENTBOUND_SELECT_KNOWN_PACKS:Lnet/minecraft/network/protocol/PacketType;"),
            @Definition(id = "CODEC", field = "Lnet/minecraft/network/protocol/configuration/ClientboundSelectKnownPacks;STREAM_CODEC:Lnet/minecraft/network/codec/StreamCodec;")
    })
    private static <B extends ByteBuf, C, P extends Packet<? extends ClientConfigurationPacketListener>> ProtocolInfoBuilder<ClientConfigurationPacketListener, B, C> addClientBoundExtensionSyncPacketProtocol(
            final ProtocolInfoBuilder<ClientConfigurationPacketListener,B,C> instance,
            final PacketType<P> type,
            final StreamCodec<? super B,P> serializer,
            final Operation<ProtocolInfoBuilder<ClientConfigurationPacketListener,B,C>> original
    ) {
        // The original addPacket runs first so the vanilla packet is registered as before. The raw
        // ProtocolInfoBuilder cast lets the mod's type and codec be added without fitting the
        // wrapped call's generic P parameter. The chained builder is returned so the remaining
        // addPacket calls continue on it.
        return ((ProtocolInfoBuilder) original.call(instance, type, serializer))
                .addPacket(RegistryShenanigans.CLIENT_BOUND_EXTENSION_SYNC_PACKET_TYPE, ClientBoundExtensionSyncPacket.STREAM_CODEC);
    }

    /**
     * Same wrapping for the serverbound builder lambda, matched on the serverbound
     * select-known-packs type and codec.
     */
    @WrapOperation(
            method = "lambda$static$0",
            at = @At("MIXINEXTRAS:EXPRESSION"))
    @Expression("?.addPacket(SERVERBOUND_SELECT_KNOWN_PACKS, STREAM_CODEC)")
    @Definitions(value = {
            @Definition(id = "addPacket", method = "Lnet/minecraft/network/protocol/ProtocolInfoBuilder;addPacket(Lnet/minecraft/network/protocol/PacketType;Lnet/minecraft/network/codec/StreamCodec;)Lnet/minecraft/network/protocol/ProtocolInfoBuilder;"),
            @Definition(id = "SERVERBOUND_SELECT_KNOWN_PACKS", field = "Lnet/minecraft/network/protocol/configuration/ConfigurationPacketTypes;SERVERBOUND_SELECT_KNOWN_PACKS:Lnet/minecraft/network/protocol/PacketType;"),
            @Definition(id = "STREAM_CODEC", field = "Lnet/minecraft/network/protocol/configuration/ServerboundSelectKnownPacks;STREAM_CODEC:Lnet/minecraft/network/codec/StreamCodec;")
    })
    private static <B extends ByteBuf, C, P extends Packet<? extends ServerConfigurationPacketListener>> ProtocolInfoBuilder<ServerConfigurationPacketListener, B, C> addServerBoundExtensionSyncPacketProtocol(
            final ProtocolInfoBuilder<ServerConfigurationPacketListener,B,C> instance,
            final PacketType<P> type,
            final StreamCodec<? super B,P> serializer,
            final Operation<ProtocolInfoBuilder<ServerConfigurationPacketListener, B, C>> original
    ) {
        // Chains the serverbound extension sync packet onto the builder returned by the original
        // call. The raw cast bridges the same generic mismatch as in the clientbound case.
        return ((ProtocolInfoBuilder) original.call(instance, type, serializer))
                .addPacket(RegistryShenanigans.SERVER_BOUND_EXTENSION_SYNC_PACKET_TYPE, ServerBoundExtensionSyncPacket.STREAM_CODEC);
    }
}
