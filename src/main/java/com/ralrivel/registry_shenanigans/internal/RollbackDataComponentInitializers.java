/*
 * Initializer list that can be rolled back to the size it had when first frozen. freeze is
 * idempotent, cleanup before any freeze throws, and both lock on a private object.
 */
package com.ralrivel.registry_shenanigans.internal;

import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import net.minecraft.core.component.DataComponentInitializers;

import org.jetbrains.annotations.ApiStatus;

public class RollbackDataComponentInitializers extends DataComponentInitializers
{
	private boolean frozen = false;
	private int maxFrozenLength = -1;
	private final Object DUMMY = new Object();

	@ApiStatus.Internal
	public void freeze()
	{
		synchronized (DUMMY)
		{
			if (frozen)
				return;
			frozen = true;
			maxFrozenLength = super.initializers.size();
		}
	}

	@ApiStatus.Internal
	public void cleanup()
	{
		synchronized (DUMMY)
		{
			if (!frozen)
			{
				throw new UnsupportedOperationException();
			}
			int previousSize = super.initializers.size();
			// Drops entries from the end until the frozen size is left; for example, frozen at 10
			// with 3 added, cleanup removes the last 3 and leaves 10.
			while (maxFrozenLength < super.initializers.size())
			{
				super.initializers.removeLast();
			}
			if (RegistryShenanigans.DO_DEBUG)
				RegistryShenanigans.LOGGER.warn("cleaning up extension data component initializers: {} -> {}", previousSize, super.initializers.size());
		}
	}
}
