/*
 * Checks ExtensionRegistry.registerAtId directly on a small String registry with no game load.
 * Values go in at explicit ids in any order and can leave gaps. A taken or negative id is refused,
 * and iteration follows id order.
 */
package com.ralrivel.registry_shenanigans.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Lists;
import com.mojang.serialization.Lifecycle;

import java.util.List;

import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.junit.jupiter.api.Test;

class ExtensionRegistryTest {
    private static final ResourceKey<Registry<String>> WORDS = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("rs_testmod", "words"));

    @Test
    void valuesTakeAnyFreeIdInAnyOrderAndTakenOrNegativeIdsAreRefused() {
        ExtensionRegistry<String> registry = new ExtensionRegistry<>(WORDS, Lifecycle.stable());
        registry.registerAtId(key("c"), "c", RegistrationInfo.BUILT_IN, 2);
        registry.registerAtId(key("a"), "a", RegistrationInfo.BUILT_IN, 0);
        assertEquals(2, registry.getId("c"));
        // Ids 2 and 0 are taken first, so id 1 is an empty gap.
        assertTrue(registry.get(1).isEmpty());
        var taken = assertThrows(IllegalStateException.class, () -> registry.registerAtId(key("b"), "b", RegistrationInfo.BUILT_IN, 2));
        // The message names both the refused key and the key that already holds the id.
        assertEquals("Extension id 2 of " + key("b") + " is taken by " + key("c"), taken.getMessage());
        assertThrows(IllegalStateException.class, () -> registry.registerAtId(key("b"), "b", RegistrationInfo.BUILT_IN, -1));
        registry.registerAtId(key("b"), "b", RegistrationInfo.BUILT_IN, 1);
        // Registered as c, a, b at ids 2, 0, 1, the values iterate as a, b, c, so iteration
        // follows ids and not registration order.
        assertEquals(List.of("a", "b", "c"), Lists.newArrayList(registry));
        assertEquals(1, registry.getId("b"));
    }

    private static ResourceKey<String> key(String path) {
        return ResourceKey.create(WORDS, Identifier.fromNamespaceAndPath("rs_testmod", path));
    }
}
