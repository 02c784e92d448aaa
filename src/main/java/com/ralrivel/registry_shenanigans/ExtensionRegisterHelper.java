/*
 * Gives implementations one abstract entry point, registerExtensionForHolder with a resource key,
 * and builds every other helper on it as default methods. Identifier overloads wrap the id in a
 * key for the given registry, and plain-value overloads register the value and hand back the
 * argument. The block and fluid helpers also add each possible state to the global state id
 * mapper, and the block entity helper builds the type before registering it. Implementers supply
 * modId, which is used here only in a log message.
 */
package com.ralrivel.registry_shenanigans;

import com.ralrivel.registry_shenanigans.internal.SpawnPlacementExtension;
import com.ralrivel.registry_shenanigans.mixin.common.BlockEntityTypeInvoker;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Util;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;

/**
 * A helper interface for registering most common registry types.
 */
public interface ExtensionRegisterHelper {
  <T> Holder.Reference<T> registerExtensionForHolder(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> id, T value);

  String modId();

  /**
   * Converts the identifier to a key scoped to the same registry, so both overloads end up in the
   * abstract method.
   */
  default <T> Holder.Reference<T> registerExtensionForHolder(ResourceKey<? extends Registry<T>> registry, Identifier id, T value) {
    return registerExtensionForHolder(registry, ResourceKey.create(registry, id), value);
  }

  /**
   * Returns the argument itself rather than the holder's value; callers that need the holder
   * should use the ForHolder variant.
   */
  default <T> T registerExtension(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> id, T value) {
    registerExtensionForHolder(registry, id, value);
    return value;
  }

  default <T> T registerExtension(ResourceKey<? extends Registry<T>> registry, Identifier id, T value) {
    registerExtensionForHolder(registry, id, value);
    return value;
  }

  /**
   * A firstStateId of -1 lets the mapper pick ids. Any other value is the id of the first possible
   * state, and the rest are numbered consecutively in the order getPossibleStates yields them.
   */
  default Holder.Reference<Block> registerExtensionBlockForHolderHelper(ResourceKey<Block> id, Block value, int firstStateId) {
    var holder = registerExtensionForHolder(Registries.BLOCK, id, value);

    if(firstStateId == -1) {
      // add gives each state the mapper's next free id.
      for(var state : holder.value().getStateDefinition().getPossibleStates()) {
        Block.BLOCK_STATE_REGISTRY.add(state);
        // initCache runs right after each state gets its id, so every state of the block is cached
        // before the holder is returned.
        state.initCache();
      }
    } else {
      // For example, firstStateId 100 on a block with four possible states maps them to ids 100,
      // 101, 102 and 103, and the range is used exactly as given.
      var stateId = firstStateId;

      for(var state : holder.value().getStateDefinition().getPossibleStates()) {
        Block.BLOCK_STATE_REGISTRY.addMapping(state, stateId++);
        state.initCache();
      }
    }
    
    return holder;
  }

  default Block registerExtensionBlockHelper(ResourceKey<Block> id, Block value, int firstStateId) {
    return registerExtensionBlockForHolderHelper(id, value, firstStateId).value();
  }

  /**
   * Overloads without firstStateId pass -1, which selects the append mode.
   */
  default Holder.Reference<Block> registerExtensionBlockForHolderHelper(ResourceKey<Block> id, Block value) {
    return registerExtensionBlockForHolderHelper(id, value, -1);
  }

  default Block registerExtensionBlockHelper(ResourceKey<Block> id, Block value) {
    return registerExtensionBlockForHolderHelper(id, value, -1).value();
  }

  /**
   * This helper also populates the Fluid State registry for this fluid.
   */
  default Holder.Reference<Fluid> registerExtensionFluidForHolderHelper(ResourceKey<Fluid> id, Fluid value, int firstStateId) {
    var holder = registerExtensionForHolder(Registries.FLUID, id, value);

    // As for blocks, a value of -1 appends each state at the next free id; any other value assigns
    // consecutive ids from it.
    var stateId = firstStateId;
    // Unlike the block helper, this iterates the passed value rather than holder.value() and does
    // not call initCache on the states.
    for(var state : value.getStateDefinition().getPossibleStates()) {
      if(firstStateId == -1) {
        Fluid.FLUID_STATE_REGISTRY.add(state);
      } else {
        Fluid.FLUID_STATE_REGISTRY.addMapping(state, stateId++);
      }
    }

    return holder;
  }

  /**
   * This helper also populates the Fluid State registry for this fluid.
   */
  default Fluid registerExtensionFluidHelper(ResourceKey<Fluid> id, Fluid value, int firstStateId) {
    return registerExtensionFluidForHolderHelper(id, value, firstStateId).value();
  }

  /**
   * This helper also populates the Fluid State registry for this fluid.
   */
  default Holder.Reference<Fluid> registerExtensionFluidForHolderHelper(ResourceKey<Fluid> id, Fluid value) {
    return registerExtensionFluidForHolderHelper(id, value, -1);
  }

  /**
   * This helper also populates the Fluid State registry for this fluid.
   */
  default Fluid registerExtensionFluidHelper(ResourceKey<Fluid> id, Fluid value) {
    return registerExtensionFluidHelper(id, value, -1);
  }

  @SuppressWarnings("DataFlowIssue")
  default <T extends BlockEntity> Holder.Reference<BlockEntityType<T>> registerExtensionBlockEntityTypeForHolderHelper(
    ResourceKey<BlockEntityType<?>> id,
    BlockEntityType.BlockEntitySupplier<? extends T> factory,
    Block... validBlocks
  ) {
    // An empty list only logs a warning, and registration still goes ahead with an empty
    // valid-block set.
    if(validBlocks.length == 0) {
      RegistryShenanigans.LOGGER.warn("[{}/values_register] Block entity type {} requires at least one valid block to be defined!", modId(), id.identifier());
    }

    // Looks up the data-fixer choice type for this id; the result is discarded, so only the lookup
    // itself matters here.
    Util.fetchChoiceType(References.BLOCK_ENTITY, id.identifier().toString());
    
    // Set.of throws on duplicate or null blocks, so each valid block must be passed exactly once.
    // The constructor is reached through BlockEntityTypeInvoker.
    var blockEntityType = BlockEntityTypeInvoker.invokeConstructor(factory, Set.of(validBlocks));

    // The registry is typed with BlockEntityType<?>, so the holder is cast through a wildcard
    // reference to the caller's element type; this cast is unchecked.
    return (Holder.Reference<BlockEntityType<T>>)(Holder.Reference<?>)registerExtensionForHolder(Registries.BLOCK_ENTITY_TYPE, id, blockEntityType);
  }

  default <T extends BlockEntity> BlockEntityType<? extends T> registerExtensionBlockEntityType(
    ResourceKey<BlockEntityType<?>> id,
    BlockEntityType.BlockEntitySupplier<? extends T> factory,
    Block... validBlocks
  ) {
    return registerExtensionBlockEntityTypeForHolderHelper(id, factory, validBlocks).value();
  }

  /**
   * Forwards its arguments unchanged to SpawnPlacementExtension, and no registry holder is
   * involved.
   */
  default <T extends Mob> void registerSpawnPlacementExtensionHelper(
    EntityType<T> type,
    SpawnPlacementType placementType,
    Heightmap.Types heightmap,
    SpawnPlacements.SpawnPredicate<T> spawnPredicate
  ) {
    SpawnPlacementExtension.registerExtension(type, placementType, heightmap, spawnPredicate);
  }

  /**
   * Returns an Item Properties instance, much like the Item constructor expects.
   */
  default Item.Properties extensionItemProperties() {
    return new ExtensionItemProperties();
  }

  /**
   * Starts from a fresh ExtensionItemProperties and copies the components of other onto it through
   * copyComponents.
   */
  default Item.Properties extensionItemPropertiesCopyComponentsOf(Item.Properties other) {
    return new ExtensionItemProperties().copyComponents(other);
  }
}
