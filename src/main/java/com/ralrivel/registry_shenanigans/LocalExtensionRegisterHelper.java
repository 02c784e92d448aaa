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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/**
 * Default helpers all funnel into registerExtensionForHolder, so a type only has to supply that
 * method and modId. modId is used here only as the prefix of the warning logged for block entity
 * types.
 */
@SuppressWarnings("unused")
public interface LocalExtensionRegisterHelper {

    /**
     * Register a <b>new</b> object as an extension for a given extendable registry.
     * <p>
     * Returns the <b>holder reference of the provided object</b>. To obtain the effective value, see
     * {@link Holder#value()}.
     * <p>
     * Identifier path must, according to resource and data packs crafters, be only lowercase characters, numbers and underscores.
     * <b>This method does not check it.</b>
     *
     * @param registry The extendable registry.
     * @param id       The identifier of the object.
     * @param value    The object to register as an extension.
     * @param <T>      The type of the object to register.
     * @return The holder reference of the registered object.
     */
    <T> Holder.Reference<T> registerExtensionForHolder(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> id, T value);

    String modId();

    /**
     * The key is built under the same registry key that is passed on, so the ResourceKey overload
     * always receives a key that matches its registry.
     */
    default <T> Holder.Reference<T> registerExtensionForHolder(ResourceKey<? extends Registry<T>> registry, Identifier id, T value) {
        return registerExtensionForHolder(registry, ResourceKey.create(registry, id), value);
    }

    /**
     * Register a <b>new</b> object as an extension for a given extendable registry.
     * <p>
     * Unlike {@link #registerExtensionForHolder(ResourceKey, ResourceKey, Object)}, this method returns the registered object.
     * <p>
     * Identifier path must, according to resource and data packs crafters, be only lowercase characters, numbers and underscores.
     * <b>This method does not check it.</b>
     * <p>
     * <b>Must be called during {@link RegistryExtensionLoader#addRegistryExtensionValues}.</b>
     *
     * @param registry The extendable registry.
     * @param id       The identifier of the object.
     * @param value    The object to register as an extension.
     * @param <T>      The type of the object to register.
     */
    default <T> T registerExtension(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> id, T value) {
        // The holder is dropped and the caller gets back the same instance it passed in, not a
        // copy or a wrapper.
        registerExtensionForHolder(registry, id, value);
        return value;
    }

    /**
     * Register a <b>new</b> object as an extension for a given extendable registry.
     * <p>
     * Unlike {@link #registerExtensionForHolder(ResourceKey, ResourceKey, Object)}, this method returns the registered object.
     * <p>
     * Identifier path must, according to resource and data packs crafters, be only lowercase characters, numbers and underscores.
     * <b>This method does not check it.</b>
     * <p>
     * <b>Must be called during {@link RegistryExtensionLoader#addRegistryExtensionValues}.</b>
     *
     * @param registry The extendable registry.
     * @param id       The identifier of the object.
     * @param value    The object to register as an extension.
     * @param <T>      The type of the object to register.
     */
    default <T> T registerExtension(ResourceKey<? extends Registry<T>> registry, Identifier id, T value) {
        registerExtensionForHolder(registry, id, value);
        return value;
    }

    /**
     * Register a <b>new</b> {@link Block} and add each {@link BlockState} created from its {@link net.minecraft.world.level.block.state.StateDefinition StateDefinition} to the block state registry.
     *
     * @param id    Identifier
     * @param value Block
     * @return The block's holder reference
     */
    default Holder.Reference<Block> registerExtensionBlockForHolderHelper(ResourceKey<Block> id, Block value) {
        // Registering through plain registerExtension skips the loop below, so the block's states
        // would never be added to the block state registry.
        var out = registerExtensionForHolder(Registries.BLOCK, id, value);
        // Every possible state of the registered value is added. For example, a block with one
        // boolean property and one four-value property adds 2 × 4 = 8 states.
        for (var state : out.value().getStateDefinition().getPossibleStates()) {
            Block.BLOCK_STATE_REGISTRY.add(state);
            // The cache is initialised after the state is added, one state at a time.
            state.initCache();
        }
        return out;
    }

    /**
     * Returns the registered block itself, after its states have been added to the block state
     * registry.
     */
    default Block registerExtensionBlockHelper(ResourceKey<Block> id, Block value) {
        return registerExtensionBlockForHolderHelper(id, value).value();
    }

    /**
     * Register a <b>new</b> {@link Block} and add each {@link BlockState} created from its {@link net.minecraft.world.level.block.state.StateDefinition StateDefinition} to the block state registry.
     *
     * @param id    Identifier
     * @param value Block
     * @return The block's holder reference
     */
    default Holder.Reference<Block> registerExtensionBlockForHolderHelper(Identifier id, Block value) {
        return registerExtensionBlockForHolderHelper(ResourceKey.create(Registries.BLOCK, id), value);
    }

    default Block registerExtensionBlockHelper(Identifier id, Block value) {
        return registerExtensionBlockForHolderHelper(id, value).value();
    }

    /**
     * Register a <b>new</b> {@link Fluid} and add each {@link FluidState} created from its {@link net.minecraft.world.level.block.state.StateDefinition StateDefinition} to the fluid state registry.
     *
     * @param id    Identifier
     * @param value Fluid
     * @return The fluid's holder reference
     */
    default Holder.Reference<Fluid> registerExtensionFluidForHolderHelper(ResourceKey<Fluid> id, Fluid value) {
        // Fluid states are added to the fluid state registry the same way block states are, but no
        // per-state cache step is run on this path.
        var out = registerExtensionForHolder(Registries.FLUID, id, value);
        for (var state : out.value().getStateDefinition().getPossibleStates()) {
            Fluid.FLUID_STATE_REGISTRY.add(state);
        }
        return out;
    }

    default Fluid registerExtensionFluidHelper(ResourceKey<Fluid> id, Fluid value) {
        return registerExtensionFluidForHolderHelper(id, value).value();
    }


    /**
     * Register a <b>new</b> {@link Fluid} and add each {@link FluidState} created from its {@link net.minecraft.world.level.block.state.StateDefinition StateDefinition} to the fluid state registry.
     *
     * @param id    Identifier
     * @param value Fluid
     * @return The fluid's holder reference
     */
    default Holder.Reference<Fluid> registerExtensionFluidForHolderHelper(Identifier id, Fluid value) {
        return registerExtensionFluidForHolderHelper(ResourceKey.create(Registries.FLUID, id), value);
    }

    default Fluid registerExtensionFluidHelper(Identifier id, Fluid value) {
        return registerExtensionFluidForHolderHelper(id, value).value();
    }

    /**
     * Registers a new block entity type as an extension, and returns its holder reference.
     * The data fixer type for the id is fetched before the block entity type is created.
     *
     * @param id         The ID of the registered object
     * @param factory    The block entity factory
     * @param validBlock The set of blocks that can be used with the block entity
     * @param <T>        The type of the block entity
     * @return The holder reference of the registered block entity type
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    default <T extends BlockEntity> Holder.Reference<BlockEntityType<T>> registerExtensionBlockEntityTypeForHolderHelper(ResourceKey<BlockEntityType<?>> id, BlockEntityType.BlockEntitySupplier<? extends T> factory, Block... validBlock) {
        // An empty block list only logs a warning. Registration still goes ahead with an empty set
        // of valid blocks.
        if (validBlock.length == 0) {
            RegistryShenanigans.LOGGER.warn("[{}/values_register] Block entity type {} requires at least one valid block to be defined!", modId(), id.identifier());
        }
        // The result is thrown away, so the call is made only for the lookup. It is keyed by the
        // full id string in "namespace:path" form and runs before the type is constructed.
        Util.fetchChoiceType(References.BLOCK_ENTITY, id.identifier().toString());
        // Set.of rejects input that vanilla arrays allow: a repeated block throws
        // IllegalArgumentException, and a null block throws NullPointerException.
        BlockEntityType<? extends T> entityType = BlockEntityTypeInvoker.invokeConstructor(factory, Set.of(validBlock));
        // The raw cast is needed because the registry is typed on BlockEntityType<?> while the
        // caller expects the concrete T.
        return (Holder.Reference) registerExtensionForHolder(Registries.BLOCK_ENTITY_TYPE, id, entityType);
    }

    /**
     * Same registration as the holder variant, but it returns the stored type instead of its
     * holder.
     */
    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> BlockEntityType<? extends T> registerExtensionBlockEntityType(ResourceKey<BlockEntityType<?>> id, BlockEntityType.BlockEntitySupplier<? extends T> factory, Block... validBlock) {
        return registerExtensionBlockEntityTypeForHolderHelper(id, factory, validBlock).value();
    }

    /**
     * Allow the given entity type to have some more spawning location rules.
     * <p>
     * For entity type extensions, using this method is recommended, as it will register the new spawn placement <b>for every existing spawn placement for that entity type</b>.
     * <p>
     * Keep in mind that some heightmaps (notably the {@link Heightmap.Types#WORLD_SURFACE} one) require the data of multiple chunks to be computed. If the spawning function requires
     * this heightmap type, it needs to avoid computing positions in chunks that are on the border of the server simulation view distance, otherwise, the game will crash due to
     * failed assertion to retrieve data from an invalid chunk.
     *
     * @param type              The entity type
     * @param placementType     The placement type
     * @param heightmapType     The heightmap type required to perform checks
     * @param spawnPredicate    The spawn rule
     * @param <T>               The mob type
     */
    default <T extends Mob> void registerSpawnPlacementExtensionHelper(EntityType<T> type, SpawnPlacementType placementType, Heightmap.Types heightmapType, SpawnPlacements.SpawnPredicate<T> spawnPredicate) {
        SpawnPlacementExtension.registerExtension(type, placementType, heightmapType, spawnPredicate);
    }

    /**
     * Creates & returns an extension item properties, adapting {@link net.minecraft.world.item.Item.Properties} constructor.
     * @return Unmodifiable item properties
     */
    default Item.Properties extensionItemProperties() {
        // Each call creates a fresh instance, so properties are never shared between items.
        return new ExtensionItemProperties();
    }

    /**
     * Creates & returns an extension item properties, adapting {@link net.minecraft.world.item.Item.Properties} constructor, with components copied from {@code properties}.
     * @param properties Already existing {@link Item.Properties}.
     * @return Unmodifiable item properties
     */
    default Item.Properties extensionItemPropertiesCopyComponentsOf(Item.Properties properties) {
        // Copies only the components of the given properties onto a new extension instance.
        // Nothing else carried by the source properties is copied.
        return new ExtensionItemProperties().copyComponents(properties);
    }

}
