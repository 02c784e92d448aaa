// Plain stand-in for Minecraft's Bootstrap: builds and freezes the built-in registries once.
package net.minecraft.server;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;

public class Bootstrap {
    private static volatile boolean isBootstrapped;

    public static void bootStrap() {
        if (!isBootstrapped) {
            isBootstrapped = true;
            BuiltInRegistries.bootStrap();
            Blocks.rebuildCache();
        }
    }
}
