// Plain stand-in for Minecraft's MobEffectInstance: an effect and its duration, read from saved data.
package net.minecraft.world.effect;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

public record MobEffectInstance(Holder<MobEffect> effect, int duration) {
    /** Reads {id:"ns:effect", duration:n}; an unknown effect gives empty. */
    public static Optional<MobEffectInstance> load(CompoundTag tag) {
        int duration = tag.getInt("duration").orElse(0);
        return tag.getString("id").map(Identifier::tryParse).flatMap(BuiltInRegistries.MOB_EFFECT::get).map(h -> new MobEffectInstance(h, duration));
    }
}
