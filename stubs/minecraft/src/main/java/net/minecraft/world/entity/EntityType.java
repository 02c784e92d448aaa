// Plain stand-in for Minecraft's EntityType: a registry value that keeps an intrusive holder, as
// the game's does.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Mob> PIG = Registry.register(BuiltInRegistries.ENTITY_TYPE, "pig", new EntityType<>());
    public static final EntityType<Mob> ZOMBIE = Registry.register(BuiltInRegistries.ENTITY_TYPE, "zombie", new EntityType<>());
    private final Holder.Reference<EntityType<?>> builtInRegistryHolder = BuiltInRegistries.ENTITY_TYPE.createIntrusiveHolder(this);

    @Override
    public String toString() {
        return "EntityType{" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "}";
    }
}
