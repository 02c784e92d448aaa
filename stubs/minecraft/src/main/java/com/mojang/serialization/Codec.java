// Plain stand-in for DataFixerUpper's Codec, reduced to reading a value from an NBT tag.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.nbt.Tag;

@FunctionalInterface
public interface Codec<A> {
    Optional<A> parse(Tag tag);

    /** Reads a string tag and maps it; an unknown value (null) gives empty. */
    static <A> Codec<A> ofString(Function<String, A> reader) {
        return tag -> tag.asString().map(reader);
    }
}
