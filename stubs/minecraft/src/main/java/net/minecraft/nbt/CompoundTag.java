// Plain stand-in for Minecraft's NBT compound tag.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /**
     * Returns this compound for chaining; Minecraft's put returns the tag that was under the key
     * before, or null.
     */
    public CompoundTag put(String key, Tag tag) {
        tags.put(key, tag);
        return this;
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Optional<String> getString(String key) {
        return Optional.ofNullable(tags.get(key)).flatMap(Tag::asString);
    }

    public Optional<Integer> getInt(String key) {
        return Optional.ofNullable(tags.get(key)).flatMap(Tag::asInt);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return Optional.ofNullable(tags.get(key)).flatMap(Tag::asCompound);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return Optional.ofNullable(tags.get(key)).flatMap(codec::parse);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    @Override
    public Optional<CompoundTag> asCompound() {
        return Optional.of(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Prints Java's map form, with = between key and value; Minecraft prints SNBT text.
        return tags.toString();
    }
}
