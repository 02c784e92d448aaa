/*
 * Loads a world whose setup registers adapters for the oldmod and twomod namespaces, then hands
 * the game's loaders saved data whose ids no registry knows. The tests check what each loader
 * returns for the rewritten data, that other namespaces and malformed data stay unadapted, and
 * that the second of two adapters answers only when the first declines. The last test stops a
 * server, whose cleanup hook removes the oldmod water adapter.
 */
package com.ralrivel.registry_shenanigans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralrivel.registry_shenanigans.adapters.BlockStateAdapter;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Job 9: adapters rewrite saved data whose id is unknown in their namespace, and the game's load
 * functions then load the rewritten data.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdaptersTest {
    static {
        // DevExtension registers test_block and missing_to_test_block only with this property.
        System.setProperty("registry_shenanigans_test", "");
    }

    @BeforeAll
    static void loadWorld() {
        // Set before the world load so the server stop in cleanupRemovesAdapter runs it; it
        // removes only the fluid adapter, which that test then checks.
        TestMod.cleanup = receiver -> receiver.removeAdapter(FluidState.class, "oldmod", "water");
        // Each adapter overwrites the id with a fixed vanilla one whatever it was: oldmod:pillar
        // loads as stone, oldmod:wand as stick, oldmod:haste as speed.
        TestMod.loadWorld(context -> {
            context.registerBlockStateAdapter("stone", "oldmod", tag -> rename(tag, "Name", "minecraft:stone"));
            context.registerFluidStateAdapter("water", "oldmod", tag -> rename(tag, "Name", "minecraft:water"));
            context.registerItemStackAdapter("stick", "oldmod", tag -> rename(tag, "id", "minecraft:stick"));
            context.registerBlockEntityTypeAdapter("chest", "oldmod", tag -> rename(tag, "id", "minecraft:chest"));
            context.registerMobEffectInstanceAdapter("speed", "oldmod", tag -> rename(tag, "id", "minecraft:speed"));
            context.registerBlockStateAdapter("glass", "twomod", renameUnlessNamed("glass"));
            context.registerBlockStateAdapter("furnace", "twomod", renameUnlessNamed("furnace"));
        });
    }

    /**
     * Overwrites the key in place and returns the same tag, so the loader reads the mutated
     * original.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Tag> Optional<T> rename(Tag tag, String key, String id) {
        ((CompoundTag) tag).putString(key, id);
        return Optional.of((T) tag);
    }

    /** Declines data already named twomod:BLOCK, else renames it to minecraft:BLOCK. */
    private static BlockStateAdapter renameUnlessNamed(String block) {
        return tag -> tag.getString("Name").orElseThrow().equals("twomod:" + block) ? Optional.empty() : rename(tag, "Name", "minecraft:" + block);
    }

    private static CompoundTag tag(String key, String id, int count) {
        CompoundTag tag = new CompoundTag();
        tag.putString(key, id);
        tag.putInt("count", count);
        return tag;
    }

    /**
     * Goes through NbtUtils.readBlockState, and so through NbtUtilsMixin, and returns the registry
     * id of the block read.
     */
    private static Identifier block(String name) {
        BlockState state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK, tag("Name", name, 1));
        return BuiltInRegistries.BLOCK.getKey(state.getBlock());
    }

    @Test
    void blockState() {
        assertEquals(Identifier.withDefaultNamespace("stone"), block("oldmod:pillar"));
        // No adapter in this class covers the mod's own namespace; this case depends on the test
        // system property set in the static block.
        assertEquals(Identifier.fromNamespaceAndPath(RegistryShenanigans.MOD_ID, "test_block"), block("registry_shenanigans:gone"));
    }

    @Test
    void fluidState() {
        assertEquals(Fluids.WATER.defaultFluidState(), NbtUtils.readFluidState(BuiltInRegistries.FLUID, tag("Name", "oldmod:lava", 1)));
    }

    @Test
    void itemStack() {
        assertEquals(Optional.of(new ItemStack(Items.STICK, 3)), ItemStack.parse(tag("id", "oldmod:wand", 3)));
    }

    @Test
    void blockEntity() {
        // Stone as the block state and a null level are enough: the checks are only the type
        // picked from the rewritten id and that the entity's data equals the rewritten tag.
        BlockEntity entity = BlockEntity.loadStatic(BlockPos.ZERO, Blocks.STONE.defaultBlockState(), tag("id", "oldmod:box", 2), null);
        assertEquals(BlockEntityType.CHEST, entity.getType());
        assertEquals(tag("id", "minecraft:chest", 2), entity.data());
    }

    @Test
    void mobEffectInstance() {
        MobEffectInstance instance = MobEffectInstance.load(tag("id", "oldmod:haste", 1)).orElseThrow();
        assertEquals(MobEffects.SPEED, instance.effect().value());
    }

    @Test
    void otherNamespaceAndMalformedStayFirstAnswerWins() {
        // othermod has no adapters and Not Valid is no legal path, so both read as air; an IntTag
        // is not a compound and parses to empty.
        assertEquals(Identifier.withDefaultNamespace("air"), block("othermod:pillar"));
        assertEquals(Identifier.withDefaultNamespace("air"), block("oldmod:Not Valid"));
        assertEquals(Optional.empty(), ItemStack.parse(IntTag.valueOf(3)));
        // Adapters are tried in the runner's map order: the first answers, or the second if the first declines.
        List<String> order = ExtendableRegistrySetupReceiver.INSTANCE.getMatchingAdapters(BlockState.class, "twomod").keySet()
                .stream().map(Identifier::getPath).toList();
        // With order [glass, furnace], twomod:pillar is renamed by the glass adapter, while
        // twomod:glass is declined by it and renamed by the furnace adapter.
        assertEquals(Identifier.withDefaultNamespace(order.get(0)), block("twomod:pillar"));
        assertEquals(Identifier.withDefaultNamespace(order.get(1)), block("twomod:" + order.get(0)));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void cleanupRemovesAdapter() {
        new MinecraftServer(null) {
            @Override
            protected boolean initServer() {
                return false;
            }
        }.stopServer();
        // With the water adapter removed, oldmod:lava stays unknown and reads as the empty fluid.
        assertEquals(Fluids.EMPTY.defaultFluidState(), NbtUtils.readFluidState(BuiltInRegistries.FLUID, tag("Name", "oldmod:lava", 1)));
    }
}
