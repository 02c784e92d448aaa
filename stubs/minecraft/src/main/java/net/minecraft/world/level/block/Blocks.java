// Plain stand-in for Minecraft's Blocks: a few base blocks, their states put in the block state id map.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Registers only four blocks, where Minecraft's Blocks registers every vanilla block, so the state
 * id map holds only their states.
 */
public class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5F));
    public static final Block GLASS = register("glass", BlockBehaviour.Properties.of().strength(0.3F));
    public static final Block FURNACE = register("furnace", BlockBehaviour.Properties.of().strength(3.5F).stateCount(2));

    private static Block register(String name, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key.identifier(), new Block(properties.setId(key)));
    }

    public static void rebuildCache() {
        Block.BLOCK_STATE_REGISTRY.forEach(BlockState::initCache);
    }

    static {
        for (Block block : BuiltInRegistries.BLOCK) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                Block.BLOCK_STATE_REGISTRY.add(state);
            }
        }
    }
}
