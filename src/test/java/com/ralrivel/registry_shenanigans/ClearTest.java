/*
 * Loads a world that registers an item, a block, a fluid and a zombie spawn placement as
 * extensions, records the item count and the block's state id, then stops a dedicated server. The
 * stop must run the cleanup hook once, unfreeze the extensions and drop the item, both state ids
 * and the placement; a second load of the same values must bring back the old size and the same
 * state id.
 */
package com.ralrivel.registry_shenanigans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;

import org.junit.jupiter.api.Test;

/**
 * Job 11 on a dedicated server: its stop clears what the world load added, and the next world
 * load registers again.
 */
class ClearTest {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("rs_testmod", "cleared");
    /**
     * Static and assigned by the VALUES lambda each time it runs, so the test reads the block and
     * fluid of the latest load.
     */
    private static Block block;
    private static Fluid fluid;

    private static final Consumer<RegistryContext> VALUES = context -> {
        context.registerExtension(Registries.ITEM, ID, new Item(context.extensionItemProperties().setId(ResourceKey.create(Registries.ITEM, ID))));
        block = context.registerExtensionBlockHelper(ID, new Block(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, ID))));
        fluid = context.registerExtensionFluidHelper(ID, new Fluid());
        context.registerSpawnPlacementExtensionHelper(EntityType.ZOMBIE, SpawnPlacementTypes.IN_WATER, Heightmap.Types.OCEAN_FLOOR, (type, level, reason, pos, random) -> true);
    };

    @Test
    void serverStopClearsAndTheNextWorldLoadRegistersAgain() {
        TestMod.loadWorld(VALUES);
        int items = BuiltInRegistries.ITEM.size();
        int stateId = Block.BLOCK_STATE_REGISTRY.getId(block.defaultBlockState());
        int[] cleanups = {0};
        TestMod.cleanup = receiver -> cleanups[0]++;

        // A server whose initServer returns false, so stopServer alone runs the clear.
        new MinecraftServer(null) {
            @Override
            protected boolean initServer() {
                return false;
            }
        }.stopServer();

        assertEquals(1, cleanups[0]);
        assertFalse(RegistryShenanigans.isFrozen());
        assertFalse(BuiltInRegistries.ITEM.containsKey(ID));
        // Only the one extension item is removed; the base items stay.
        assertEquals(items - 1, BuiltInRegistries.ITEM.size());
        // -1 is the id map's answer for a state it does not hold, so the rollback dropped the
        // extension's block and fluid states.
        assertEquals(-1, Block.BLOCK_STATE_REGISTRY.getId(block.defaultBlockState()));
        assertEquals(-1, Fluid.FLUID_STATE_REGISTRY.getId(fluid.defaultFluidState()));
        assertEquals(SpawnPlacementTypes.NO_RESTRICTIONS, SpawnPlacements.getPlacementType(EntityType.ZOMBIE));

        TestMod.loadWorld(VALUES);
        assertTrue(BuiltInRegistries.ITEM.containsKey(ID));
        assertEquals(items, BuiltInRegistries.ITEM.size());
        // The block from the second load is a new object, yet it gets the same state id as before,
        // since the rollback freed the ids the first one used.
        assertEquals(stateId, Block.BLOCK_STATE_REGISTRY.getId(block.defaultBlockState()));
    }
}
