/*
 * Configuration task that hands the packet consumer to RegistryShenanigans.runWriteValues along
 * with a callback that raises expectancy by one each time it runs.
 */
package com.ralrivel.registry_shenanigans.internal;

import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ConfigurationTask;

import org.jspecify.annotations.NonNull;

public class ExtensionSyncTask implements ConfigurationTask
{
	public static final Type TYPE = new Type("registry_extension_sync");

	protected int expectancy;

	@Override
	public void start(@NonNull Consumer<Packet<?>> consumer)
	{
		if (RegistryShenanigans.DO_DEBUG)
			RegistryShenanigans.LOGGER.info("Starting registry extension sync configuration task");
		RegistryShenanigans.runWriteValues(consumer, () -> expectancy++);
		if (RegistryShenanigans.DO_DEBUG)
			RegistryShenanigans.LOGGER.info("Ended registry extension sync configuration task");
	}

	@Override
	public @NonNull Type type()
	{
		return TYPE;
	}

	/**
	 * Counts one reply down and returns true once the count reaches zero; a count already at zero
	 * or below returns true without changing it, so it never goes negative.
	 */
	public boolean decreaseExpectancy()
	{
		if (expectancy <= 0)
			return true;
		return --this.expectancy == 0;
	}
}
