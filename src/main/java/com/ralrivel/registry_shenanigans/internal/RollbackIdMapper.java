/*
 * Id mapper that can be rolled back to the state it had when first frozen, with the first freeze
 * recording the next free id.
 */
package com.ralrivel.registry_shenanigans.internal;

import net.minecraft.core.IdMapper;

import org.jetbrains.annotations.ApiStatus;

public class RollbackIdMapper<T> extends IdMapper<T>
{
	private boolean frozen = false;
	private int maxFrozenId = -1;
	private final Object DUMMY = new Object();

	@ApiStatus.Internal
	public void freeze()
	{
		synchronized (DUMMY)
		{
			if (frozen)
				return;
			frozen = true;
			maxFrozenId = super.nextId;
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
			// For example, frozen with nextId 5 and ids 5 to 7 added later, this removes ids 7, 6
			// and 5 from both maps, then nextId goes back to 5.
			while (super.idToT.size() > maxFrozenId)
			{
				T t = super.idToT.removeLast();
				super.tToId.removeInt(t);
			}
			super.nextId = maxFrozenId;
		}
	}
}
