/*
 * Falls back to SpawnPlacementExtension for entity types that have no vanilla SpawnPlacements
 * data. Each of the three handlers runs at the return of its vanilla method and reads that
 * method's local data. When data is null, the handler replaces the vanilla result with the
 * SpawnPlacementExtension answer for the same entity type; otherwise the vanilla result passes
 * through unchanged.
 */
package com.ralrivel.registry_shenanigans.mixin.common;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.ralrivel.registry_shenanigans.internal.SpawnPlacementExtension;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(SpawnPlacements.class)
public class SpawnPlacementsMixin {
    @ModifyReturnValue(method="getPlacementType", at=@At(value = "RETURN"))
    private static SpawnPlacementType rs_getPlacementTypeExtendable(SpawnPlacementType original, @Local(argsOnly = true, name = "type") EntityType<?> type, @Local(name = "data") SpawnPlacements.Data data) {
        // With null data the already computed vanilla placement type is discarded, not combined
        // with the extension's answer.
        if (data == null)
            return SpawnPlacementExtension.getPlacementType(type);
        return original;
    }

    @ModifyReturnValue(method="getHeightmapType", at=@At(value = "RETURN"))
    private static Heightmap.Types rs_getHeightMapTypeExtendable(Heightmap.Types original, @Local(argsOnly = true, name = "type") EntityType<?> type, @Local(name = "data") SpawnPlacements.Data data) {
        // Same rule as the placement type: null data defers entirely to the extension.
        if (data == null)
            return SpawnPlacementExtension.getHeightmapType(type);
        return original;
    }

    /**
     * Every argument of the original call is captured, so the extension can evaluate the same
     * level, spawn reason, position and random source.
     */
    @ModifyReturnValue(method="checkSpawnRules", at=@At(value = "RETURN"))
    private static <T extends Entity> boolean rs_checkSpawnRulesExtendable(
            boolean original,
            @Local(argsOnly = true, name = "type") EntityType<T> type,
            @Local(argsOnly = true, name = "level") ServerLevelAccessor level,
            @Local(argsOnly = true, name = "spawnReason") EntitySpawnReason reason,
            @Local(argsOnly = true, name = "pos") BlockPos blockPos,
            @Local(argsOnly = true, name = "random") RandomSource random,
            @Local(name = "data") SpawnPlacements.Data data
    ) {
        // A true or false from vanilla is ignored here; the extension's boolean decides alone.
        if (data == null)
            return SpawnPlacementExtension.checkSpawnRules(type, level, reason, blockPos, random);
        return original;
    }

}
