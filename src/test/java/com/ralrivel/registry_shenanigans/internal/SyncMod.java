/*
 * On the server, addRegistryExtensionValues registers the entries and writeValues serialises each
 * of them as a tagged record into buffers taken from the EntryCollector. On the client,
 * collectValues reads those records back and registers each one, and it keeps every buffer it is
 * given in received. Each record starts with a type byte: 0 is an item (path, raw id), 1 is a
 * block (path, raw id, first state id), 2 is padding (length, bytes) and 3 is a fluid (path, state
 * id). Only the type byte marks where a record starts, so the reader must consume exactly the
 * fields the writer wrote, in the same order. cleanup reads received only to count the buffers
 * whose refCnt is still above zero.
 */
package com.ralrivel.registry_shenanigans.internal;

import com.ralrivel.registry_shenanigans.CleanupReceiver;
import com.ralrivel.registry_shenanigans.ClientConfiguration;
import com.ralrivel.registry_shenanigans.EntryCollector;
import com.ralrivel.registry_shenanigans.ExtendableRegistryInitializer;
import com.ralrivel.registry_shenanigans.ExtendableRegistrySetupReceiver;
import com.ralrivel.registry_shenanigans.RegistryContext;
import com.ralrivel.registry_shenanigans.RegistryExtensionLoader;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

/**
 * A mod of the sync tests, put in a game process's mods/ as a jar (GameProcess.installMod), its
 * mod id as namespace. The server registers two items, a block, two fluids and 30 bulk items; it
 * sends them with their raw ids in 4 entry buffers (the bulk ones 10 to a buffer, each with a 12 KB
 * blob), and the client registers each at the id it was sent, a fluid at its state id. Its cleanup
 * tells how many of the received buffers still hold their memory.
 */
public class SyncMod implements ExtendableRegistryInitializer, RegistryExtensionLoader {
    /**
     * The namespace of every key built by item, block and fluid: bar_sync by default and baz_sync
     * for Other, so the two mods build different keys for the same paths.
     */
    private final String namespace;
    /**
     * Holds every buffer collectValues was handed. Adding a buffer to this list does not retain
     * it, so refCnt in cleanup shows whether its owner has released it.
     */
    private final List<FriendlyByteBuf> received = new ArrayList<>();

    public SyncMod() {
        this("bar_sync");
    }

    SyncMod(String namespace) {
        this.namespace = namespace;
    }

    /** The second mod, which the client of the abort test lacks. */
    public static class Other extends SyncMod {
        public Other() {
            super("baz_sync");
        }
    }

    @Override
    public void extensionSetup(ExtendableRegistrySetupReceiver receiver) {
        // Declares the same three registries that addRegistryExtensionValues and collectValues
        // register into.
        receiver.setForExtension(Registries.ITEM);
        receiver.setForExtension(Registries.BLOCK);
        receiver.setForExtension(Registries.FLUID);
    }

    @Override
    public void addRegistryExtensionValues(RegistryContext context) {
        context.registerExtension(Registries.ITEM, item("apple"), new Item(new Item.Properties().setId(item("apple"))));
        context.registerExtension(Registries.ITEM, item("pear"), new Item(new Item.Properties().setId(item("pear"))));
        context.registerExtensionBlockHelper(block("oven"), new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.FURNACE).setId(block("oven"))));
        context.registerExtensionFluidHelper(fluid("spring"), new Fluid());
        context.registerExtensionFluidHelper(fluid("well"), new Fluid());
        // Registers thirty items, bulk_000 to bulk_029, which writeValues spreads over three
        // buffers of ten.
        for (int i = 0; i < 30; i++) {
            context.registerExtension(Registries.ITEM, item(bulk(i)), new Item(new Item.Properties().setId(item(bulk(i)))));
        }
    }

    @Override
    public void writeValues(EntryCollector writer) {
        // The first buffer carries apple, pear, oven and spring, with no padding.
        FriendlyByteBuf first = writer.newEntryBuffer();
        for (String path : new String[] {"apple", "pear"}) {
            // A type 0 record: the path, then the item's raw id in the server's item registry,
            // which the client registers at that same id.
            first.writeByte(0).writeUtf(path).writeVarInt(BuiltInRegistries.ITEM.getId(BuiltInRegistries.ITEM.getValue(item(path))));
        }
        Block oven = BuiltInRegistries.BLOCK.getValue(block("oven"));
        // A type 1 record: the block's raw id, then the state id of its default state. The client
        // gives the block's possible states consecutive ids starting from this one; a plain Block
        // has a single state, so that state is the default state.
        first.writeByte(1).writeUtf("oven").writeVarInt(BuiltInRegistries.BLOCK.getId(oven)).writeVarInt(Block.BLOCK_STATE_REGISTRY.getId(oven.defaultBlockState()));
        writeFluid(first, "spring");
        for (int b = 0; b < 3; b++) {
            FriendlyByteBuf buffer = writer.newEntryBuffer();
            // Buffer b takes bulk items b*10 to b*10+9; for example, b=1 gives bulk_010 to
            // bulk_019.
            for (int i = b * 10; i < b * 10 + 10; i++) {
                buffer.writeByte(0).writeUtf(bulk(i)).writeVarInt(BuiltInRegistries.ITEM.getId(BuiltInRegistries.ITEM.getValue(item(bulk(i)))));
            }
            // A type 2 record: a length, then 12 000 zero bytes that the client skips by that
            // length without reading them.
            buffer.writeByte(2).writeVarInt(12_000).writeBytes(new byte[12_000]);
            // The packing sends the last bulk buffer first, so "well" reaches the client before "spring".
            if (b == 2) writeFluid(buffer, "well");
        }
    }

    private void writeFluid(FriendlyByteBuf buffer, String path) {
        // A type 3 record: the path, then the id of the fluid's default state in
        // FLUID_STATE_REGISTRY, not the fluid's registry id.
        buffer.writeByte(3).writeUtf(path).writeVarInt(Fluid.FLUID_STATE_REGISTRY.getId(BuiltInRegistries.FLUID.getValue(fluid(path)).defaultFluidState()));
    }

    @Override
    public void collectValues(FriendlyByteBuf buffer, ClientConfiguration configuration) {
        // The buffer is added before parsing, so it still counts in cleanup if a record fails to
        // read.
        received.add(buffer);
        // A buffer may hold any mix of records. The loop stops only when no bytes are left, so a
        // record that is cut short throws on its next read.
        while (buffer.readableBytes() > 0) {
            byte type = buffer.readByte();
            if (type == 2) {
                buffer.skipBytes(buffer.readVarInt());
            } else if (type == 3) {
                // Java evaluates arguments left to right, so the path is read before the state id,
                // as writeFluid wrote them.
                configuration.registerExtensionFluidHelper(fluid(buffer.readUtf()), new Fluid(), buffer.readVarInt());
            } else if (type == 0) {
                ResourceKey<Item> key = item(buffer.readUtf());
                // readUtf ran on the line above, so the raw id read here is the one written after
                // the path.
                configuration.registerExtensionForHolder(Registries.ITEM, key, new Item(new Item.Properties().setId(key)), buffer.readVarInt());
            } else {
                // Any type byte other than 0, 2 or 3 is read as a block record.
                ResourceKey<Block> key = block(buffer.readUtf());
                Block block = configuration.registerExtensionForHolder(Registries.BLOCK, key, new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.FURNACE).setId(key)), buffer.readVarInt()).value();
                // This is read after the block id, since the state id follows it in the record.
                int stateId = buffer.readVarInt();
                for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                    // Each possible state takes the next id. For example, a block with two states
                    // and a sent id of 40 maps them to 40 and 41.
                    Block.BLOCK_STATE_REGISTRY.addMapping(state, stateId++);
                }
            }
        }
    }

    @Override
    public void cleanup(CleanupReceiver purger) {
        // Prints the item registry size and the number of received buffers whose refCnt is above
        // zero; if four buffers arrived and all were released, it prints buffers held 0.
        System.out.println(namespace + " cleanup; items " + BuiltInRegistries.ITEM.size() + "; buffers held " + received.stream().filter(buffer -> buffer.refCnt() > 0).count());
    }

    private ResourceKey<Item> item(String path) {
        return ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(namespace, path));
    }

    private ResourceKey<Block> block(String path) {
        return ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(namespace, path));
    }

    private ResourceKey<Fluid> fluid(String path) {
        return ResourceKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath(namespace, path));
    }

    private static String bulk(int i) {
        // Pads the number to three digits, so 7 gives bulk_007.
        return String.format("bulk_%03d", i);
    }
}
