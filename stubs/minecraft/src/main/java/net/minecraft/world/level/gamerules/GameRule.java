// Plain stand-in for Minecraft's GameRule: a registry value with its default.
package net.minecraft.world.level.gamerules;

public final class GameRule<T> {
    private final T defaultValue;

    public GameRule(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T defaultValue() {
        return defaultValue;
    }
}
