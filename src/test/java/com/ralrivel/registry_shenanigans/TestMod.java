package com.ralrivel.registry_shenanigans;

import java.util.function.Consumer;

import net.minecraft.core.LayeredRegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.RegistryLayer;
import net.minecraft.server.WorldLoader;

/**
 * The test mod rs_testmod (src/test/resources/fabric.mod.json): marks more registries for
 * extension, and its values_loader does what the running test sets.
 */
public class TestMod implements ExtendableRegistryInitializer, RegistryExtensionLoader {
    public static int setupRuns;
    public static Consumer<RegistryContext> values = context -> {};
    public static Consumer<CleanupReceiver> cleanup = receiver -> {};

    @Override
    public void extensionSetup(ExtendableRegistrySetupReceiver receiver) {
        setupRuns++;
        receiver.setForExtension(Registries.FLUID);
        receiver.setForExtension(Registries.BLOCK_ENTITY_TYPE.identifier());
        receiver.setForExtension(Registries.ENTITY_TYPE);
        receiver.setForExtension(Registries.DIMENSION_TYPE);
        receiver.setForExtensionWithNetworkLayer(Registries.GAME_RULE);
    }

    @Override
    public void addRegistryExtensionValues(RegistryContext context) {
        values.accept(context);
    }

    @Override
    public void writeValues(EntryCollector writer) {
    }

    @Override
    public void collectValues(FriendlyByteBuf buf, ClientConfiguration config) {
    }

    @Override
    public void cleanup(CleanupReceiver receiver) {
        cleanup.accept(receiver);
    }

    /** Starts the game and loads a world as the dedicated server does, with the given values. */
    public static LayeredRegistryAccess<RegistryLayer> loadWorld(Consumer<RegistryContext> values) {
        TestMod.values = values;
        Bootstrap.bootStrap();
        return WorldLoader.loadWorld();
    }
}
