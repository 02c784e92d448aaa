// Plain stand-in for Minecraft's GameRules: a world's rule values, starting from the registered defaults.
package net.minecraft.world.level.gamerules;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Only two rules are registered, where Minecraft registers its full vanilla list.
 */
public class GameRules {
    public static final GameRule<Boolean> KEEP_INVENTORY = Registry.register(BuiltInRegistries.GAME_RULE, "keep_inventory", new GameRule<>(false));
    public static final GameRule<Integer> RANDOM_TICK_SPEED = Registry.register(BuiltInRegistries.GAME_RULE, "random_tick_speed", new GameRule<>(3));

    private final GameRuleMap rules = new GameRuleMap();

    public GameRules() {
        BuiltInRegistries.GAME_RULE.forEach(rule -> setDefault(rule));
    }

    private <T> void setDefault(GameRule<T> rule) {
        rules.set(rule, rule.defaultValue());
    }

    public <T> T get(GameRule<T> rule) {
        T value = rules.get(rule);
        if (value == null) throw new IllegalArgumentException("Tried to access invalid game rule");
        return value;
    }

    public <T> void set(GameRule<T> rule, T value) {
        if (!rules.has(rule)) throw new IllegalArgumentException("Tried to set an unavailable game rule");
        rules.set(rule, value);
    }
}
