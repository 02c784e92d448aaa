// Plain stand-in for Minecraft's DefaultedRegistry: a registry answering a default value for unknown lookups.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface DefaultedRegistry<T> extends Registry<T> {
    Identifier getDefaultKey();
}
