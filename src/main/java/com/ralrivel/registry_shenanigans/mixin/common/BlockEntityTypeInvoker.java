/*
 * Mixin accessor that exposes BlockEntityType's constructor as a static invokeConstructor taking a
 * factory and a set of valid blocks; Mixin supplies the real body, so the null return is a
 * placeholder.
 */
package com.ralrivel.registry_shenanigans.mixin.common;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(BlockEntityType.class)
public interface BlockEntityTypeInvoker {
    @SuppressWarnings("unused")
    @Invoker("<init>")
    static <T extends BlockEntity> BlockEntityType<T> invokeConstructor(
            BlockEntityType.BlockEntitySupplier<T> factory,
            Set<Block> validBlocks
    ) {
        return null;
    }
}
