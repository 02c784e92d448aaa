// Plain stand-in for Minecraft's Mob.
package net.minecraft.world.entity;

public class Mob extends Entity {
}
