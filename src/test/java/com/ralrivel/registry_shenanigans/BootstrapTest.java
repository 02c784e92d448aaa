/*
 * Boots the game once for all tests, after calling the extension setup and a direct init, then
 * checks the results: the main entrypoint's log line, one setup run with the registries each mod
 * marked, which built-in registries became extendable and the order they are listed in, that
 * guarded methods refuse direct calls, and that ExtensionUtil draws one index over the base list
 * followed by the extension list.
 */
package com.ralrivel.registry_shenanigans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrivel.registry_shenanigans.internal.RegistryModifier;
import com.ralrivel.registry_shenanigans.internal.RollbackDataComponentInitializers;
import com.ralrivel.registry_shenanigans.internal.SpawnPlacementExtension;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Bootstrap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1, 2, 3, 15 and 18: the game starts as a dedicated server with the mod and rs_testmod.
 */
class BootstrapTest {
    private static UnsupportedOperationException initFromElsewhere;

    @BeforeAll
    static void startGame() {
        // Setup runs here before bootStrap, whose head hook runs it again; the test for a single
        // setup run shows these extra calls do not repeat it.
        RegistryShenanigans.runExtendableRegistriesSetup();
        // Kept so a later test can assert that init, called directly instead of from the
        // bootstrap's tail hook, threw.
        initFromElsewhere = assertThrows(UnsupportedOperationException.class, RegistryShenanigans::init);
        Bootstrap.bootStrap();
    }

    @Test
    void loadsTheModAndRunsItsMainEntrypoint() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures standard error, where the entrypoint's log line goes, and the finally restores
        // it even if an entrypoint throws.
        System.setErr(new PrintStream(log, true));
        try {
            FabricLoaderImpl.INSTANCE.invokeMainEntrypoints();
        } finally {
            System.setErr(err);
        }
        assertEquals("registry_shenanigans", RegistryShenanigans.MOD_ID);
        assertEquals("rs", RegistryShenanigans.MOD_ID_SHORT);
        assertTrue(log.toString().contains("[Registry Shenanigans/init] Introducing registries distrust"), log.toString());
    }

    @Test
    void extensionSetupRunsOnceForEachModWithItsOwnId() {
        RegistryShenanigans.runExtendableRegistriesSetup();
        assertEquals(1, TestMod.setupRuns);
        // Maps each registry key to the set of mod ids that marked it: only rs_testmod marked game
        // rules, while block entity types and items hold an empty set.
        var marked = ExtendableRegistrySetupReceiver.INSTANCE.getRegMap();
        assertEquals(Set.of("rs_testmod"), marked.get(Registries.GAME_RULE));
        assertEquals(Set.of(), marked.get(Registries.BLOCK_ENTITY_TYPE));
        assertEquals(Set.of(), marked.get(Registries.ITEM));
    }

    @Test
    @SuppressWarnings("unchecked")
    void markedBuiltInRegistriesBecomeExtendable() {
        var item = assertInstanceOf(ExtendableDefaultedRegistry.class, BuiltInRegistries.ITEM);
        assertEquals(Identifier.withDefaultNamespace("air"), item.getDefaultKey());
        assertTrue(((RegistryModifier<?>) item).doesIntrusiveHolders());
        // byId(2) on the extendable registry answers the same stick as the lookup by name.
        assertEquals(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("stick")), item.byId(2));
        assertInstanceOf(ExtendableMappedRegistry.class, BuiltInRegistries.GAME_RULE);
        assertFalse(BuiltInRegistries.MOB_EFFECT instanceof ExtendableRegistry<?>);
        assertInstanceOf(MappedRegistry.class, BuiltInRegistries.MOB_EFFECT);

        var listed = (Iterable<ExtendableRegistry<?>>) RegistryShenanigans.getExtendableRegistries();
        // Exactly these six registries, in this order; mob effects stay a plain MappedRegistry,
        // and getExtendableRegistry throws for them.
        assertEquals(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.FLUID, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.GAME_RULE),
                com.google.common.collect.Lists.newArrayList(listed));
        assertEquals(BuiltInRegistries.BLOCK, RegistryShenanigans.getExtendableRegistry(Registries.BLOCK));
        assertThrows(NoSuchElementException.class, () -> RegistryShenanigans.getExtendableRegistry(Registries.MOB_EFFECT));
        assertInstanceOf(RollbackDataComponentInitializers.class, BuiltInRegistries.DATA_COMPONENT_INITIALIZERS);
    }

    @Test
    void guardsRefuseOtherCallers() {
        assertNotNull(initFromElsewhere);
        assertThrows(UnsupportedOperationException.class, RegistryShenanigans::toggle);
        assertThrows(UnsupportedOperationException.class, RegistryShenanigans::freezeExtensions);
        assertThrows(UnsupportedOperationException.class, RegistryShenanigans::clearExtensions);
        assertThrows(UnsupportedOperationException.class, SpawnPlacementExtension::cleanup);
        // The refused toggle left the API closed.
        assertFalse(RegistryShenanigans.isOpen());
    }

    @Test
    void extensionUtilDrawsOverBothLists() {
        List<String> base = List.of("a", "b", "c");
        List<String> extension = List.of("d", "e");
        // The draw covers indexes 0 to 4: 3 is past the three base entries, so it picks index 0 of
        // the extension list, d, while 1 stays in the base list and picks b; two empty lists give
        // empty instead of a draw.
        assertEquals("d", ExtensionUtil.getRandom(base, extension, bound -> 3));
        assertEquals("b", ExtensionUtil.getRandom(base, extension, bound -> 1));
        assertEquals(Optional.empty(), ExtensionUtil.getRandomSafe(List.of(), List.of(), bound -> 0));
    }
}
