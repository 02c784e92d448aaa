// Plain stand-in for Minecraft's Util: only the data-fixer type lookup the mod calls. The stand-in
// has no data-fixer schema, so no id has a choice type.
package net.minecraft.util;

import com.mojang.datafixers.DSL;

import org.jspecify.annotations.Nullable;

public class Util {
    public static @Nullable Object fetchChoiceType(DSL.TypeReference type, String choiceName) {
        return null;
    }
}
