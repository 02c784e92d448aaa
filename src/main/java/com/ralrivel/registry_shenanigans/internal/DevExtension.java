/*
 * Registers a small set of test items and blocks under the mod's namespace when
 * RegistryShenanigans.DO_TEST is set, and mirrors them in an entry buffer so that a receiving side
 * can recreate them. addRegistryExtensionValues registers directly through the context.
 * writeValues encodes each value as a type byte (0 for item, 1 for block) followed by a path, and
 * collectValues decodes that stream and registers matching values through the configuration. An
 * rs_debug flag file, read once when the class loads, controls the optional temp block, and
 * cleanup removes the block state adapter registered here.
 */
package com.ralrivel.registry_shenanigans.internal;

import com.ralrivel.registry_shenanigans.CleanupReceiver;
import com.ralrivel.registry_shenanigans.ClientConfiguration;
import com.ralrivel.registry_shenanigans.EntryCollector;
import com.ralrivel.registry_shenanigans.RegistryContext;
import com.ralrivel.registry_shenanigans.RegistryExtensionLoader;
import com.ralrivel.registry_shenanigans.RegistryShenanigans;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class DevExtension implements RegistryExtensionLoader {
  /**
   * Set once in the static initializer. It is true when rs_debug holds exactly "1", or when the
   * file could not be read or written.
   */
  static final boolean registerTempBlock;

  static {
    boolean flagValue;
    try {
      // This is a relative path, so the file lives in the process working directory.
      var flagFile = new File("rs_debug");
      
      // A missing file is created holding "0", which leaves the flag off for this run.
      if(!flagFile.exists()) {
        try (var flagWriter = new FileWriter(flagFile)) {
          flagWriter.write("0");
        }

        flagValue = false;
      } else {
        String line;

        try (var flagReader = new FileReader(flagFile)) {
          line = flagReader.readAllAsString();
        }

        // Only the exact text "1" turns the flag on, so "1" followed by a newline or spaces counts
        // as off.
        flagValue = line.equals("1");

        // Rewrites the file with the normalised value, so any content other than "1" becomes "0".
        try (var flagWriter = new FileWriter(flagFile)) {
          flagWriter.write(flagValue ? "1" : "0");
        }
      }
    } catch (IOException _) {
      // Any I/O failure enables the temp block.
      flagValue = true;
    }
    registerTempBlock = flagValue;
  }

  @Override
  public void addRegistryExtensionValues(RegistryContext context) {
    if(!RegistryShenanigans.DO_TEST) return;

    var testItemId = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(RegistryShenanigans.MOD_ID, "test_item"));
    var testBlockId = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(RegistryShenanigans.MOD_ID, "test_block"));

    context.registerExtension(
      Registries.ITEM,
      testItemId,
      new Item(
        new Item.Properties().setId(testItemId)
      )
    );

    var testServerItemId = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(RegistryShenanigans.MOD_ID, "whatever"));

    // The "whatever" item and test_block2 are registered only in a server environment, and
    // writeValues adds the same pair under the same condition.
    if(FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER) context.registerExtension(
      Registries.ITEM,
      testServerItemId,
      new Item(
        new Item.Properties().setId(testServerItemId)
      )
    );

    context.registerExtensionBlockHelper(
      testBlockId,
      new Block(
        BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).setId(testBlockId)
      )
    );

    var testServerBlockId = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(RegistryShenanigans.MOD_ID, "test_block2"));
    var tempBlockId = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(RegistryShenanigans.MOD_ID, "temp"));

    // Here temp copies glass properties, but collectValues rebuilds every type-1 entry from stone
    // properties.
    if(registerTempBlock) {
      context.registerExtensionBlockHelper(
          tempBlockId,
          new Block(
              BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).setId(tempBlockId)
          )
      );
    }

    if(FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER) {
      context.registerExtensionBlockHelper(
              testServerBlockId,
              new Block(
                      BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).setId(testServerBlockId)
              )
      );
    }

    // The adapter overwrites the Name of the tag it receives with the test block's id and always
    // returns that same tag, so every tag it handles becomes test_block.
    context.registerBlockStateAdapter("missing_to_test_block", RegistryShenanigans.MOD_ID, tag -> {
      RegistryShenanigans.LOGGER.warn("Replacing {} with test block", tag);

      tag.put("Name", StringTag.valueOf(RegistryShenanigans.MOD_ID + ":test_block"));

      return Optional.of(tag);
    });
  }

  @Override
  public void writeValues(EntryCollector receiver) {
    if(!RegistryShenanigans.DO_TEST) return;

    // Each entry is a type byte, 0 for item and 1 for block, followed by a path in the mod
    // namespace, and collectValues must read the same layout.
    var buffer = receiver
      .newEntryBuffer()
        .writeByte(0)
        .writeUtf("test_item")

        .writeByte(1)
        .writeUtf("test_block");

    // The conditions match those used at registration, so temp is written only when the flag is
    // on.
    if(registerTempBlock) buffer
      .writeByte(1)
      .writeUtf("temp");

    if(FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER) buffer
      .writeByte(0)
      .writeUtf("whatever")
      
      .writeByte(1)
      .writeUtf("test_block2");
  }

  @Override
  public void collectValues(FriendlyByteBuf buffer, ClientConfiguration configuration) {
    if(!RegistryShenanigans.DO_TEST) return;

    RegistryShenanigans.LOGGER.info("Collecting test values ...");

    // Reads type and path pairs until no bytes remain, so the buffer must hold only these entries.
    while(buffer.readableBytes() > 0) {
      var type = buffer.readByte();
      var path = buffer.readUtf();

      if(type == 0) {
        var key = ResourceKey.create(
          Registries.ITEM,
          Identifier.fromNamespaceAndPath(RegistryShenanigans.MOD_ID, path)
        );

        configuration.registerExtension(
          Registries.ITEM,
          key,
          new Item(
            new Item.Properties().setId(key)
          )
        );

        continue;
      }

      // A type byte other than 0 or 1 consumes its path but registers nothing.
      if(type == 1) {
        var key = ResourceKey.create(
          Registries.BLOCK,
          Identifier.fromNamespaceAndPath(RegistryShenanigans.MOD_ID, path)
        );

        // Every block is rebuilt from stone properties, whatever the writing side used.
        configuration.registerExtensionBlockHelper(
          key,
          new Block(
            BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).setId(key)
          )
        );
      }
    }
  }
  
  @Override
  public void cleanup(CleanupReceiver cleanupReceiver) {
    // Unlike the other callbacks, this runs without the DO_TEST check. It removes the adapter by
    // the class, namespace and name it was registered under.
    cleanupReceiver.removeAdapter(
      BlockState.class, 
      RegistryShenanigans.MOD_ID, 
      "missing_to_test_block"
    );
  }
}
