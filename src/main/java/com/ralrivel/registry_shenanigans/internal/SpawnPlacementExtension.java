/*
 * Keeps spawn placement data for entity types, registered while RegistryShenanigans is open, in a
 * static map keyed by type. Lookups for a type without an entry fall back to no placement
 * restriction, the MOTION_BLOCKING_NO_LEAVES heightmap, and allowing the spawn. cleanup empties
 * the map and accepts RegistryShenanigans as its only caller.
 */
package com.ralrivel.registry_shenanigans.internal;

import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.Nullable;

@ApiStatus.Internal
public class SpawnPlacementExtension
{
	private static final Map<EntityType<?>, SpawnPlacements.Data> DATA_BY_TYPE = new HashMap<>();

	public static <T extends Mob> void registerExtension(EntityType<T> entityType, SpawnPlacementType spawnPlacementType, Heightmap.Types heightmapType, SpawnPlacements.SpawnPredicate<T> spawnPredicate)
	{
		if (!RegistryShenanigans.isOpen())
		{
			throw new IllegalStateException("Cannot register extension values at this stage");
		}
		synchronized (DATA_BY_TYPE)
		{
			// put returns the earlier data, so a second registration for one type throws, though
			// by then the new data has already replaced the old.
			SpawnPlacements.Data previous = DATA_BY_TYPE.put(entityType, new SpawnPlacements.Data(heightmapType, spawnPlacementType, spawnPredicate));
			if (previous != null)
			{
				throw new IllegalStateException("Duplicate registration for type " + BuiltInRegistries.ENTITY_TYPE.getKey(entityType));
			}
		}
	}

	public static SpawnPlacementType getPlacementType(EntityType<?> entityType)
	{
		SpawnPlacements.Data data = DATA_BY_TYPE.get(entityType);
		return data == null ? SpawnPlacementTypes.NO_RESTRICTIONS : data.placement();
	}

	/**
	 * A null type is accepted here; HashMap.get returns null for it unless a null key was stored,
	 * which yields the default heightmap.
	 */
	public static Heightmap.Types getHeightmapType(@Nullable EntityType<?> entityType)
	{
		SpawnPlacements.Data data = DATA_BY_TYPE.get(entityType);
		return data == null ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : data.heightMap();
	}

	public static <T extends Entity> boolean checkSpawnRules(EntityType<T> entityType, ServerLevelAccessor serverLevelAccessor, EntitySpawnReason entitySpawnReason, BlockPos blockPos, RandomSource randomSource)
	{
		SpawnPlacements.Data data = DATA_BY_TYPE.get(entityType);
		// Short-circuits, so an unregistered type passes without testing any predicate.
		return data == null || data.predicate().test(entityType, serverLevelAccessor, entitySpawnReason, blockPos, randomSource);
	}

	@ApiStatus.Internal
	public static void cleanup()
	{
		synchronized (DATA_BY_TYPE)
		{
			// getCallerClass reports the class that called cleanup, which needs the walker's
			// retained class references; any other caller gets UnsupportedOperationException.
			Class<?> caller = Internal.WALKER.getCallerClass();
			if (!caller.equals(RegistryShenanigans.class))
			{
				throw new UnsupportedOperationException();
			}
			// Clearing is allowed only while RegistryShenanigans is frozen or open.
			if (!RegistryShenanigans.isFrozen() && !RegistryShenanigans.isOpen())
			{
				throw new IllegalStateException();
			}
			DATA_BY_TYPE.clear();
		}
	}
}
