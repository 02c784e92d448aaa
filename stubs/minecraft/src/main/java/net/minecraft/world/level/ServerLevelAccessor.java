// Plain stand-in for Minecraft's ServerLevelAccessor: the level a spawn rule is checked in.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
