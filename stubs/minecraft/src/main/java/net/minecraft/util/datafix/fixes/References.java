// Plain stand-in for Minecraft's data-fixer type references.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public class References {
    public static final DSL.TypeReference BLOCK_ENTITY = () -> "block_entity";
}
