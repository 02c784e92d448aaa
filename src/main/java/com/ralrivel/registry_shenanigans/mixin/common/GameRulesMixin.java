/*
 * Lets GameRules.set and GameRules.get work for rules that the GAME_RULE registry marks as
 * extension values, even when the rule map has no entry for them. Both wrappers run the original
 * GameRuleMap call first; only on a miss do they check for an ExtendableRegistry and
 * isExtensionValue, then seed the map with the rule's default value.
 */
package com.ralrivel.registry_shenanigans.mixin.common;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.ralrivel.registry_shenanigans.ExtendableRegistry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleMap;
import net.minecraft.world.level.gamerules.GameRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(GameRules.class)
public abstract class GameRulesMixin {
    @WrapOperation(method = "set", at= @At(value = "INVOKE", target = "Lnet/minecraft/world/level/gamerules/GameRuleMap;has(Lnet/minecraft/world/level/gamerules/GameRule;)Z"))
    private <T> boolean rs_setExtensionRuleHandler(GameRuleMap instance, GameRule<T> gameRule, Operation<Boolean> original) {
        // A missing extension rule is seeded with its default and reported as present; any other
        // missing rule still reports false.
        if (!original.call(instance, gameRule)) {
            if (BuiltInRegistries.GAME_RULE instanceof ExtendableRegistry<GameRule<?>> ext && ext.isExtensionValue(gameRule)) {
                instance.set(gameRule, gameRule.defaultValue());
            } else {
                return false;
            }
        }

        return true;
    }

    @WrapOperation(method = "get", at= @At(value = "INVOKE", target = "Lnet/minecraft/world/level/gamerules/GameRuleMap;get(Lnet/minecraft/world/level/gamerules/GameRule;)Ljava/lang/Object;"))
    private <T> T rs_getExtensionRuleHandler(GameRuleMap instance, GameRule<T> gameRule, Operation<T> original) {
        T t = original.call(instance, gameRule);
        // A null from the map counts as a miss; for non-extension rules the null is returned
        // unchanged.
        if (t == null && BuiltInRegistries.GAME_RULE instanceof ExtendableRegistry<GameRule<?>> ext && ext.isExtensionValue(gameRule)) {
            t = gameRule.defaultValue();
            instance.set(gameRule, t);
        }

        return t;
    }

}
