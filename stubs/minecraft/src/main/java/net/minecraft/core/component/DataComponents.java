// Plain stand-in for Minecraft's DataComponents: the few component types the stand-in items carry.
package net.minecraft.core.component;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("max_stack_size");
    public static final DataComponentType<String> ITEM_NAME = new DataComponentType<>("item_name");
}
