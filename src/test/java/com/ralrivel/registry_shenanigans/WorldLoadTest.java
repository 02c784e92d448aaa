/*
 * Loads one world for the whole class and then checks, from many sides, the extension values
 * registered during that load. The @BeforeAll method passes TestMod.loadWorld a callback that
 * TestMod's values_loader runs while the world loads. The callback registers items, a block, a
 * fluid, a block entity type, a game rule and an entity type, and stores each result in a static
 * field. Every test then reads those fields together with the global BuiltInRegistries, so the
 * tests rely on that single load having finished. A GameRules made before the load and an
 * exception caught inside the callback are kept too, for the tests that need them.
 */
package com.ralrivel.registry_shenanigans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Iterators;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.RegistryLayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 4 to 8 and 12 to 14: rs_testmod's values_loader runs inside a dedicated server's world load.
 */
class WorldLoadTest {
    private static final ResourceKey<Item> EXT_ITEM = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("rs_testmod", "ext_item"));
    private static final ResourceKey<Item> COPY_ITEM = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("rs_testmod", "copy_item"));
    private static final ResourceKey<Block> EXT_BLOCK = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("rs_testmod", "ext_block"));
    private static final Identifier EXT_ID = Identifier.fromNamespaceAndPath("rs_testmod", "ext");
    /**
     * The registry access returned by the world load; markedDataDrivenRegistryIsExtendable reads
     * the data-driven dimension types from it.
     */
    private static LayeredRegistryAccess<RegistryLayer> world;
    /**
     * Built before the world load, so it exists before extRule is registered;
     * gameRuleExtensionReadsItsDefaultAndCanBeSet checks that it still answers for the later rule.
     */
    private static GameRules rulesMadeBeforeLoad;
    /**
     * The refusal thrown inside the callback for MOB_EFFECT, which TestMod.extensionSetup does not
     * mark for extension; assertThrows returns it so a test can check it afterwards.
     */
    private static UnsupportedOperationException unmarkedRefused;
    private static Item extItem;
    private static Block extBlock;
    private static Fluid extFluid;
    private static BlockEntityType<?> extBlockEntity;
    /**
     * Registered with a default of 7, which the game rule test expects to read back.
     */
    private static GameRule<Integer> extRule;
    private static EntityType<Mob> moth;

    @BeforeAll
    static void loadWorld() {
        // Boots the game here because the GameRules on the next line must be built before
        // TestMod.loadWorld starts the load.
        Bootstrap.bootStrap();
        rulesMadeBeforeLoad = new GameRules();
        world = TestMod.loadWorld(context -> {
            // Copies the components of a Properties carrying ITEM_NAME "copied", so the component
            // lookup test finds exactly one item under that name; copy_item is registered before
            // ext_item, which keeps ext_item the last item.
            context.registerExtension(Registries.ITEM, COPY_ITEM.identifier(), new Item(context.extensionItemPropertiesCopyComponentsOf(new Item.Properties().component(DataComponents.ITEM_NAME, "copied")).setId(COPY_ITEM)));
            // A stack size of 16 set only here lets componentLookupFindsExtensionComponents find
            // ext_item alone under that value.
            extItem = context.registerExtension(Registries.ITEM, EXT_ITEM, new Item(context.extensionItemProperties().setId(EXT_ITEM).component(DataComponents.MAX_STACK_SIZE, 16)));
            extBlock = context.registerExtensionBlockHelper(EXT_BLOCK, new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.FURNACE).setId(EXT_BLOCK)));
            extFluid = context.registerExtensionFluidHelper(EXT_ID, new Fluid());
            // The factory reads the static field extBlockEntity, not a copy of it, so once this
            // assignment completes the block entities it makes point at the registered type.
            extBlockEntity = context.registerExtensionBlockEntityType(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, EXT_ID), (pos, state) -> new BlockEntity(extBlockEntity, pos, state), extBlock);
            extRule = new GameRule<>(7);
            // GAME_RULE is marked by TestMod with its network layer, so this registration is
            // accepted.
            context.registerExtension(Registries.GAME_RULE, EXT_ID, extRule);
            // moth is assigned inline so the spawn placement on the next line can name it.
            context.registerExtension(Registries.ENTITY_TYPE, EXT_ID, moth = new EntityType<>());
            // The spawn rule looks only at pos.y(): a position at y -5 passes and one at y 5
            // fails, as entityTypeExtensionValueTakesItsSpawnPlacement checks.
            context.registerSpawnPlacementExtensionHelper(moth, SpawnPlacementTypes.IN_WATER, Heightmap.Types.OCEAN_FLOOR, (type, level, reason, pos, random) -> pos.y() < 0);
            unmarkedRefused = assertThrows(UnsupportedOperationException.class, () -> context.registerExtension(Registries.MOB_EFFECT, EXT_ID, new MobEffect()));
        });
    }

    @Test
    void markedDataDrivenRegistryIsExtendable() {
        // DIMENSION_TYPE is a data-driven registry that TestMod marks, so its registry in the
        // loaded world is the extendable kind while still holding its base values.
        var dimensions = world.compositeAccess().lookupOrThrow(Registries.DIMENSION_TYPE);
        assertInstanceOf(ExtendableMappedRegistry.class, dimensions);
        assertTrue(dimensions.containsKey(Identifier.withDefaultNamespace("overworld")));
    }

    @Test
    void valuesLoadAfterTheBaseOnesThenFreeze() {
        // These fixed ids depend on the base registry contents and on the order of registration in
        // the callback; each extension id must come after the base ids.
        assertEquals(4, BuiltInRegistries.ITEM.getId(extItem));
        assertEquals(4, BuiltInRegistries.BLOCK.getId(extBlock));
        assertEquals(List.of(5, 6), extBlock.getStateDefinition().getPossibleStates().stream().map(Block.BLOCK_STATE_REGISTRY::getId).toList());
        assertTrue(extBlock.defaultBlockState().hasCache());
        assertEquals(2, BuiltInRegistries.FLUID.getId(extFluid));
        // The fluid and its default state share id 2 in their two registries.
        assertEquals(2, Fluid.FLUID_STATE_REGISTRY.getId(extFluid.defaultFluidState()));
        assertTrue(extBlockEntity.isValid(extBlock.defaultBlockState()));
        assertEquals(EXT_ID, BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(extBlockEntity));
        // A non-null value shows that the callback reached and recorded the refusal for the
        // unmarked registry.
        assertNotNull(unmarkedRefused);
        // Once the load ends the extension phase is frozen and no longer open, so the registry
        // refuses both a new value and a new registration lookup.
        assertTrue(RegistryShenanigans.isFrozen());
        assertFalse(RegistryShenanigans.isOpen());
        var closed = (ExtendableRegistry<Item>) BuiltInRegistries.ITEM;
        assertThrows(UnsupportedOperationException.class, () -> closed.registerExtension(EXT_ID, Items.STICK));
        assertThrows(IllegalStateException.class, closed::createExtensionRegistrationLookup);
    }

    @Test
    void defaultedRegistryAnswersBaseAndExtensionValues() {
        assertLookups(BuiltInRegistries.ITEM, Items.STICK, extItem);
        // A random source that always returns bound - 1 picks the last index, which is ext_item
        // because it was registered last.
        assertEquals(extItem, BuiltInRegistries.ITEM.getRandom(bound -> bound - 1).orElseThrow().value());
    }

    @Test
    void mappedRegistryAnswersBaseAndExtensionValues() {
        assertLookups(BuiltInRegistries.BLOCK_ENTITY_TYPE, BlockEntityType.CHEST, extBlockEntity);
    }

    /**
     * Runs every lookup path of a Registry on a base value and an extension value. The extension
     * must be the last value registered in that registry: it is expected at id size - 1, last in
     * iteration and last in listElements. Its registration info must equal
     * RegistryShenanigans.EXTENSION, and only the extension may report isExtensionValue.
     */
    private static <T> void assertLookups(Registry<T> registry, T base, T extension) {
        // The cast only holds because the registries under test are replaced by extendable ones.
        ExtendableRegistry<T> extendable = (ExtendableRegistry<T>) registry;
        var key = ResourceKey.create(registry.key(), registry.getKey(extension));
        int size = registry.size();
        assertEquals(extension, registry.byId(registry.getId(extension)));
        assertEquals(base, registry.byId(registry.getId(base)));
        assertEquals(extension, registry.byId(size - 1));
        assertEquals(extension, registry.getValue(key.identifier()));
        assertEquals(extension, registry.getValue(key));
        assertEquals(key.identifier(), registry.getKey(extension));
        assertEquals(extension, registry.get(size - 1).orElseThrow().value());
        assertEquals(extension, registry.get(key.identifier()).orElseThrow().value());
        assertEquals(extension, registry.get(key).orElseThrow().value());
        assertTrue(registry.containsKey(key) && registry.containsKey(key.identifier()) && registry.keySet().contains(key.identifier()));
        assertTrue(registry.registryKeySet().contains(key) && registry.entrySet().stream().anyMatch(e -> e.getValue() == extension));
        assertEquals(extension, Iterators.getLast(registry.iterator()));
        assertEquals(extension, registry.listElements().toList().getLast().value());
        // assertSame checks identity, so wrapAsHolder must return the very holder that get(key)
        // returns, not an equal copy.
        assertSame(registry.get(key).orElseThrow(), registry.wrapAsHolder(extension));
        assertEquals(RegistryShenanigans.EXTENSION, registry.registrationInfo(key).orElseThrow());
        assertTrue(extendable.isExtensionValue(extension));
        assertFalse(extendable.isExtensionValue(base));
    }

    @Test
    void tagsReachExtensionValues() {
        var tag = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("rs_testmod", "test_tag"));
        var set = BuiltInRegistries.ITEM.get(tag).orElseThrow();
        // The tag holds exactly two items, ext_item and the stick, so an extension value joins a
        // tag next to a base one.
        assertEquals(2, set.size());
        assertTrue(BuiltInRegistries.ITEM.wrapAsHolder(extItem).is(tag));
        assertTrue(BuiltInRegistries.ITEM.wrapAsHolder(Items.STICK).is(tag));
    }

    @Test
    void mappedRegistryTagsReachExtensionValues() {
        var seasonal = TagKey.create(Registries.GAME_RULE, Identifier.fromNamespaceAndPath("rs_testmod", "seasonal"));
        var baseOnly = TagKey.create(Registries.GAME_RULE, Identifier.fromNamespaceAndPath("rs_testmod", "base_only"));
        // The seasonal tag lists the base rule first and then the extension rule, in that order.
        assertEquals(List.of(GameRules.KEEP_INVENTORY, extRule), BuiltInRegistries.GAME_RULE.get(seasonal).orElseThrow().stream().map(Holder::value).toList());
        var extension = BuiltInRegistries.GAME_RULE.wrapAsHolder(extRule);
        assertTrue(extension.is(seasonal) && BuiltInRegistries.GAME_RULE.wrapAsHolder(GameRules.KEEP_INVENTORY).is(seasonal));
        // The extension rule carries only the seasonal tag, and base_only is left with its single
        // base rule.
        assertEquals(List.of(seasonal), extension.tags().toList());
        assertTrue(BuiltInRegistries.GAME_RULE.wrapAsHolder(GameRules.RANDOM_TICK_SPEED).is(baseOnly));
        assertEquals(1, BuiltInRegistries.GAME_RULE.get(baseOnly).orElseThrow().size());
    }

    @Test
    void componentLookupFindsExtensionComponents() {
        var lookup = BuiltInRegistries.ITEM.componentLookup();
        // Only ext_item has a stack size of 16, so the lookup returns its holder alone.
        assertEquals(List.of(BuiltInRegistries.ITEM.wrapAsHolder(extItem)), List.copyOf(lookup.findAll(DataComponents.MAX_STACK_SIZE, 16)));
        assertEquals(1, lookup.findAll(DataComponents.ITEM_NAME, "copied").size());
        assertEquals(1, lookup.findAll(DataComponents.MAX_STACK_SIZE, 64).size());
    }

    @Test
    void gameRuleExtensionReadsItsDefaultAndCanBeSet() {
        // The GameRules made before the load still returns the extension rule's default of 7;
        // setting it to 9 is then read back.
        assertEquals(7, rulesMadeBeforeLoad.get(extRule));
        rulesMadeBeforeLoad.set(extRule, 9);
        assertEquals(9, rulesMadeBeforeLoad.get(extRule));
    }

    @Test
    void entityTypeExtensionValueTakesItsSpawnPlacement() {
        // moth takes id 2, right after PIG at 0 and ZOMBIE at 1.
        assertEquals(List.of(0, 1, 2), List.of(BuiltInRegistries.ENTITY_TYPE.getId(EntityType.PIG), BuiltInRegistries.ENTITY_TYPE.getId(EntityType.ZOMBIE), BuiltInRegistries.ENTITY_TYPE.getId(moth)));
        assertEquals(SpawnPlacementTypes.IN_WATER, SpawnPlacements.getPlacementType(moth));
        assertEquals(Heightmap.Types.OCEAN_FLOOR, SpawnPlacements.getHeightmapType(moth));
        // The level is null and the random source always returns 0, since the registered rule
        // reads only the position.
        assertTrue(SpawnPlacements.checkSpawnRules(moth, null, EntitySpawnReason.NATURAL, new BlockPos(0, -5, 0), bound -> 0));
        assertFalse(SpawnPlacements.checkSpawnRules(moth, null, EntitySpawnReason.NATURAL, new BlockPos(0, 5, 0), bound -> 0));
        // The base PIG keeps ON_GROUND, so registering moth's placement leaves other types
        // unchanged.
        assertEquals(SpawnPlacementTypes.ON_GROUND, SpawnPlacements.getPlacementType(EntityType.PIG));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void holdersOfOwnersWithTheSameKeySerializeInEachOther() {
        Holder<Item> extension = BuiltInRegistries.ITEM.wrapAsHolder(extItem);
        assertTrue(extension.canSerializeIn(BuiltInRegistries.ITEM));
        assertTrue(BuiltInRegistries.ITEM.wrapAsHolder(Items.STICK).canSerializeIn((HolderOwner) BuiltInRegistries.ITEM));
        // The raw HolderOwner cast lets the Block registry be offered as an owner of an Item
        // holder, which the generic signature would refuse at compile time; an owner with a
        // different key must refuse.
        assertFalse(extension.canSerializeIn((HolderOwner) BuiltInRegistries.BLOCK));
    }
}
