// Plain stand-in for Minecraft's GameRuleMap: game rule values by rule.
package net.minecraft.world.level.gamerules;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class GameRuleMap {
    private final Map<GameRule<?>, Object> values = new IdentityHashMap<>();

    public boolean has(GameRule<?> rule) {
        return values.containsKey(rule);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(GameRule<T> rule) {
        return (T) values.get(rule);
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
