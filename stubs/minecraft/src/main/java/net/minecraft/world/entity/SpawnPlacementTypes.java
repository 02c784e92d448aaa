// Plain stand-in for Minecraft's SpawnPlacementTypes.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    /**
     * These carry no position checks, unlike Minecraft's.
     */
    SpawnPlacementType NO_RESTRICTIONS = new SpawnPlacementType() {
    };
    SpawnPlacementType ON_GROUND = new SpawnPlacementType() {
    };
    SpawnPlacementType IN_WATER = new SpawnPlacementType() {
    };
}
