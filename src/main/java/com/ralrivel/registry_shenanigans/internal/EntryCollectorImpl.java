package com.ralrivel.registry_shenanigans.internal;

import com.ralrivel.registry_shenanigans.EntryCollector;
import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import dev.tonimatas.packetfixer.util.Config;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.VarInt;
import net.minecraft.network.protocol.Packet;

public class EntryCollectorImpl implements EntryCollector
{
	/**
	 * This is also the max capacity of every outgoing packet buffer built in apply.
	 */
	static final int MAX_BUFFER_CAPACITY;

	// Uses PacketFixer's string size when that mod is present, the vanilla limit otherwise
	static
	{
		int stringSize;
		try
		{
			stringSize = Config.getStringSize();
		}
		catch (NoClassDefFoundError ex)
		{
			stringSize = FriendlyByteBuf.MAX_STRING_LENGTH;
		}
		MAX_BUFFER_CAPACITY = stringSize;
	}

	private final String modId;
	private final String modVersion;
	private final int localMaxLength;
	private final List<ByteBuf> buffers = new LinkedList<>();

	public EntryCollectorImpl(String modId, String modVersion)
	{
		this.modId = modId;
		// Leaves room for the header written in apply; for example, a 5-byte mod id and version
		// "1.0.0" give 32767 - 7 - 5 - 5 = 32750.
		this.localMaxLength = MAX_BUFFER_CAPACITY - 7 - modId.getBytes(StandardCharsets.UTF_8).length - modVersion.getBytes(StandardCharsets.UTF_8).length;
		this.modVersion = modVersion;
	}

	@Override
	public FriendlyByteBuf newEntryBuffer()
	{
		// Writing more than localMaxLength, less the room for its length, into an entry buffer
		// makes Netty throw IndexOutOfBoundsException. Buffers stay owned by this collector until apply.
		ByteBuf buf = UnpooledByteBufAllocator.DEFAULT.directBuffer(128, localMaxLength - VarInt.getByteSize(localMaxLength));
		buffers.add(buf);
		return new FriendlyByteBuf(buf);
	}

	/**
	 * Sends one ClientBoundExtensionSyncPacket per packed buffer; with no entry buffers, nothing
	 * is sent and raiseExpectancy never runs.
	 */
	public void apply(Consumer<Packet<?>> connection, Runnable raiseExpectancy)
	{
		List<ByteBuf> finalBuffers = new LinkedList<>();
		buffers.sort(Collections.reverseOrder());
		// Packs the entry buffers into as few target buffers as possible
		entries:
		for (ByteBuf buf : buffers)
		{
			int length = buf.writerIndex();
			for (ByteBuf target : finalBuffers)
			{
				if (VarInt.getByteSize(length) + length <= target.maxWritableBytes())
				{
					// Each entry is written with its length in front so the reader can split the
					// packed entries again.
					VarInt.write(target, buf.writerIndex());
					target.writeBytes(buf);
					continue entries;
				}
			}
			ByteBuf target = UnpooledByteBufAllocator.DEFAULT.directBuffer(128, localMaxLength);
			VarInt.write(target, buf.writerIndex());
			target.writeBytes(buf);
			finalBuffers.add(target);
		}
		// The entry buffers and then the packed ones are released once copied.
		buffers.forEach(ByteBuf::release);
		buffers.clear();
		for (ByteBuf buf : finalBuffers)
		{
			FriendlyByteBuf byteBuf = new FriendlyByteBuf(UnpooledByteBufAllocator.DEFAULT.directBuffer(128, MAX_BUFFER_CAPACITY));
			// Header order is the protocol version, mod id, mod version, varint 0, then the packed
			// entries. The reading side must follow the same order.
			byteBuf.writeVarInt(RegistryShenanigans.PROTOCOL_VERSION).writeUtf(modId).writeUtf(modVersion).writeVarInt(0).writeBytes(buf);
			buf.release();
			if (RegistryShenanigans.DO_DEBUG)
				RegistryShenanigans.debugDisplayBuffer(byteBuf, "sent packet");
			// Raised before sending, so the expectancy counts every packet that has been handed to
			// the connection.
			raiseExpectancy.run();
			connection.accept(new ClientBoundExtensionSyncPacket(byteBuf));
		}
	}
}
