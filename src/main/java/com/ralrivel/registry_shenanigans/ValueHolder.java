/*
 * Record pairing an identifier with a value and a Class token.
 */
package com.ralrivel.registry_shenanigans;

import net.minecraft.resources.Identifier;

public record ValueHolder<T, U>(Identifier id, T value, Class<U> clazz) {}
