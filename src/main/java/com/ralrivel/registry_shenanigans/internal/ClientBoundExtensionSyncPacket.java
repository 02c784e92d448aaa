package com.ralrivel.registry_shenanigans.internal;

import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketType;
import net.minecraft.network.protocol.configuration.ClientConfigurationPacketListener;

import org.jspecify.annotations.NonNull;

/**
 * The payload is carried as raw bytes; this record never parses them.
 */
public record ClientBoundExtensionSyncPacket(FriendlyByteBuf buf)
	implements Packet<ClientConfigurationPacketListener>
{
	public static final StreamCodec<ByteBuf, ClientBoundExtensionSyncPacket> STREAM_CODEC =
		Packet.codec(
			(packet, buf) -> packet.write(buf),
			ClientBoundExtensionSyncPacket::new
		);

	// Keeps a read-only copy of the remaining bytes and consumes them from the source
	private ClientBoundExtensionSyncPacket(ByteBuf byteBuf)
	{
		this(new FriendlyByteBuf(byteBuf.copy().asReadOnly()));
		byteBuf.skipBytes(byteBuf.readableBytes());
	}

	/**
	 * Netty's writeBytes advances buf's reader index, so one instance encodes its payload only
	 * once; the payload is released once encoded.
	 */
	private void write(ByteBuf byteBuf)
	{
		byteBuf.writeBytes(buf);
		buf.release();
	}

	@Override
	public @NonNull PacketType<? extends Packet<ClientConfigurationPacketListener>> type()
	{
		return RegistryShenanigans.CLIENT_BOUND_EXTENSION_SYNC_PACKET_TYPE;
	}

	/**
	 * The listener must also implement CustomClientBoundPacketListener, or this cast throws
	 * ClassCastException.
	 */
	@Override
	public void handle(@NonNull ClientConfigurationPacketListener clientConfigurationPacketListener)
	{
		((CustomClientBoundPacketListener) clientConfigurationPacketListener).handleRegistryExtensionEntries(this);
	}
}
