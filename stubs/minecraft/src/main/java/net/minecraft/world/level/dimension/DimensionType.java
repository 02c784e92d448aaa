// Plain stand-in for Minecraft's DimensionType, a data-driven registry's value read from data files.
package net.minecraft.world.level.dimension;

public record DimensionType(int height) {
}
