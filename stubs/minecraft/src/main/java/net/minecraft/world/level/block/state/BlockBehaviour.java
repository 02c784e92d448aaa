// Plain stand-in for Minecraft's BlockBehaviour and its Properties.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

/**
 * Properties hold only an id, a destroy time and a state count, which Minecraft's Properties
 * lacks. ofFullCopy here copies just the last two.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime;
        int stateCount = 1;

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = new Properties();
            copy.destroyTime = block.properties.destroyTime;
            copy.stateCount = block.properties.stateCount;
            return copy;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public int stateCount() {
            return stateCount;
        }

        /** How many states the block has (the stand-in's whole block state property system). */
        public Properties stateCount(int stateCount) {
            this.stateCount = stateCount;
            return this;
        }
    }
}
