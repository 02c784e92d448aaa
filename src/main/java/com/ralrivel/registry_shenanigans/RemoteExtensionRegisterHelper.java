/*
 * Registers values into registries under explicit numeric ids, for an implementer that supplies
 * the one abstract holder registration and its mod id. Every default ends in that abstract method:
 * Identifier overloads build the ResourceKey, value-returning overloads drop the holder, and the
 * block and fluid helpers also map each possible state to consecutive state ids. A block entity
 * helper builds the type from a factory and its valid blocks before registering it, and two
 * factories hand out extension item properties.
 */
package com.ralrivel.registry_shenanigans;

import com.ralrivel.registry_shenanigans.mixin.common.BlockEntityTypeInvoker;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Util;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public interface RemoteExtensionRegisterHelper {
    <T> Holder.Reference<T> registerExtensionForHolder(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> id, T value, int nId);

    String modId();

    /**
     * Builds the key inside the given registry, so an Identifier id has the same effect as its
     * ResourceKey form.
     */
    default <T> Holder.Reference<T> registerExtensionForHolder(ResourceKey<? extends Registry<T>> registry, Identifier id, T value, int nId) {
        return registerExtensionForHolder(registry, ResourceKey.create(registry, id), value, nId);
    }

    default <T> T registerExtension(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> id, T value, int nId) {
        registerExtensionForHolder(registry, id, value, nId);
        return value;
    }

    default <T> T registerExtension(ResourceKey<? extends Registry<T>> registry, Identifier id, T value, int nId) {
        registerExtensionForHolder(registry, id, value, nId);
        return value;
    }

    /**
     * Registers the block under blockId, then maps every possible state in state-definition order
     * to firstStateId, firstStateId+1 and so on; a block with 4 states and firstStateId 100 takes
     * ids 100 to 103, so the caller must reserve as many ids as there are states and both sides
     * must agree on that order.
     */
    default Holder.Reference<Block> registerExtensionBlockForHolderHelper(ResourceKey<Block> id, Block value, int blockId, int firstStateId) {
        var holder = registerExtensionForHolder(Registries.BLOCK, id, value, blockId);
        int i = firstStateId;
        for (BlockState state: holder.value().getStateDefinition().getPossibleStates()) {
            Block.BLOCK_STATE_REGISTRY.addMapping(state, i++);
            state.initCache();
        }
        // i - firstStateId is the number of states mapped.
        if (RegistryShenanigans.DO_DEBUG)
            RegistryShenanigans.LOGGER.warn("[{}/RemoteHelper] Registered {} block states for extension block {}", RegistryShenanigans.MOD_ID, i - firstStateId, id.identifier());
        return holder;
    }

    default Block registerExtensionBlockHelper(ResourceKey<Block> id, Block value, int blockId, int firstStateId) {
        return registerExtensionBlockForHolderHelper(id, value, blockId, firstStateId).value();
    }

    default Holder.Reference<Block> registerExtensionBlockForHolderHelper(Identifier id, Block value, int blockId, int firstStateId) {
        return registerExtensionBlockForHolderHelper(ResourceKey.create(Registries.BLOCK, id), value, blockId, firstStateId);
    }

    default Block registerExtensionBlockHelper(Identifier id, Block value, int blockId, int firstStateId) {
        return registerExtensionBlockForHolderHelper(id, value, blockId, firstStateId).value();
    }

    /**
     * Same consecutive state id assignment as the block helper, without the per-state cache
     * initialization.
     */
    default Holder.Reference<Fluid> registerExtensionFluidForHolderHelper(ResourceKey<Fluid> id, Fluid value, int fluidId, int firstStateId) {
        var holder = registerExtensionForHolder(Registries.FLUID, id, value, fluidId);
        int i = firstStateId;
        for (FluidState state: holder.value().getStateDefinition().getPossibleStates()) {
            Fluid.FLUID_STATE_REGISTRY.addMapping(state, i++);
        }
        return holder;
    }

    default Fluid registerExtensionFluidHelper(ResourceKey<Fluid> id, Fluid value, int fluidId, int firstStateId) {
        return registerExtensionFluidForHolderHelper(id, value, fluidId, firstStateId).value();
    }

    default Holder.Reference<Fluid> registerExtensionFluidForHolderHelper(Identifier id, Fluid value, int fluidId, int firstStateId) {
        return registerExtensionFluidForHolderHelper(ResourceKey.create(Registries.FLUID, id), value, fluidId, firstStateId);
    }

    default Fluid registerExtensionFluidHelper(Identifier id, Fluid value, int fluidId, int firstStateId) {
        // Goes through the ResourceKey overload, which ends at the same holder helper.
        return registerExtensionFluidHelper(ResourceKey.create(Registries.FLUID, id), value, fluidId, firstStateId);
    }

    default <T extends BlockEntity> Holder.Reference<BlockEntityType<T>> registerExtensionBlockEntityTypeForHolderHelper(ResourceKey<BlockEntityType<?>> id, BlockEntityType.BlockEntitySupplier<? extends T> factory, int beId, Block... validBlocks) {
        // Zero valid blocks only logs a warning; the type is still created and registered.
        if (validBlocks.length == 0)
            RegistryShenanigans.LOGGER.warn("[{}/values_register] Block entity type {} requires at least one valid block to be defined!", modId(), id.identifier());
        // Ensure block entity is present in the data fixer's structures
        Util.fetchChoiceType(References.BLOCK_ENTITY, id.identifier().toString());
        // Set.of throws on duplicate or null blocks, so each valid block must be passed once.
        BlockEntityType<? extends T> blockEntityType = BlockEntityTypeInvoker.invokeConstructor(
                factory,
                Set.of(validBlocks)
        );
        //noinspection unchecked
        return (Holder.Reference) registerExtensionForHolder(
                Registries.BLOCK_ENTITY_TYPE,
                id,
                blockEntityType,
                beId
        );
    }

    default <T extends BlockEntity> BlockEntityType<? extends T> registerExtensionBlockEntityType(ResourceKey<BlockEntityType<?>> id, BlockEntityType.BlockEntitySupplier<? extends T> factory, int beId, Block... validBlocks) {
        return registerExtensionBlockEntityTypeForHolderHelper(id, factory, beId, validBlocks).value();
    }

    /**
     * A fresh ExtensionItemProperties on each call.
     */
    default Item.Properties extensionItemProperties() {
        return new ExtensionItemProperties();
    }

    /**
     * Starts from a fresh ExtensionItemProperties and applies copyComponents with the given
     * properties.
     */
    default Item.Properties extensionItemPropertiesCopyComponentsOf(Item.Properties properties) {
        return new ExtensionItemProperties().copyComponents(properties);
    }
}
