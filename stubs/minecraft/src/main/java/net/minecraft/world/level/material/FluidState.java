// Plain stand-in for Minecraft's FluidState: one state of a fluid.
package net.minecraft.world.level.material;

public record FluidState(Fluid getType, int index) {
}
