// Plain stand-in for Minecraft's ItemStack: an item and a count, read from saved data.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

public record ItemStack(Item item, int count) {
    /** Reads {id:"ns:item", count:n} or a bare "ns:item"; an unknown item gives empty. */
    public static Optional<ItemStack> parse(Tag tag) {
        Optional<String> name = tag.asCompound().flatMap(c -> c.getString("id")).or(tag::asString);
        int count = tag.asCompound().flatMap(c -> c.getInt("count")).orElse(1);
        return name.map(Identifier::tryParse).flatMap(BuiltInRegistries.ITEM::get).map(h -> new ItemStack(h.value(), count));
    }
}
