// Plain stand-in for Minecraft's MobEffects: a base effect.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class MobEffects {
    public static final MobEffect SPEED = Registry.register(BuiltInRegistries.MOB_EFFECT, "speed", new MobEffect());
}
