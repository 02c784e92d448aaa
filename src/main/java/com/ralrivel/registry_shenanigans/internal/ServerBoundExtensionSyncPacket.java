/*
 * Payload-free client-to-server packet; handling it casts the server configuration listener to
 * CustomServerBoundPacketListener and calls handleExtensionSync with this packet.
 */
package com.ralrivel.registry_shenanigans.internal;

import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketType;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;

import org.jspecify.annotations.NonNull;

public final class ServerBoundExtensionSyncPacket implements Packet<ServerConfigurationPacketListener>
{
	public static final ServerBoundExtensionSyncPacket INSTANCE = new ServerBoundExtensionSyncPacket();
	/**
	 * StreamCodec.unit writes no bytes and decodes to INSTANCE, so with the private constructor
	 * INSTANCE is the only value that ever crosses the wire.
	 */
	public static final StreamCodec<ByteBuf, ServerBoundExtensionSyncPacket> STREAM_CODEC = StreamCodec.unit(ServerBoundExtensionSyncPacket.INSTANCE);

	private ServerBoundExtensionSyncPacket()
	{}

	@Override
	public @NonNull PacketType<? extends Packet<ServerConfigurationPacketListener>> type()
	{
		return RegistryShenanigans.SERVER_BOUND_EXTENSION_SYNC_PACKET_TYPE;
	}

	@Override
	public void handle(@NonNull ServerConfigurationPacketListener serverConfigurationPacketListener)
	{
		((CustomServerBoundPacketListener) serverConfigurationPacketListener).handleExtensionSync(this);
	}
}
