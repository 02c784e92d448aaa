// Plain stand-in for Minecraft's BlockState: one state of a block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

/**
 * initCache here only sets a flag, where Minecraft computes the state's cache of shapes.
 */
public final class BlockState {
    private final Block owner;
    private final int index;
    private boolean cacheBuilt;

    public BlockState(Block owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public Block getBlock() {
        return owner;
    }

    public int index() {
        return index;
    }

    public void initCache() {
        cacheBuilt = true;
    }

    public boolean hasCache() {
        return cacheBuilt;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(owner) + "}[" + index + "]";
    }
}
