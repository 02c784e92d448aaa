package com.ralrivel.registry_shenanigans.mixin.common.adapters;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.ralrivel.registry_shenanigans.AdapterRunners;

import it.unimi.dsi.fastutil.Pair;

import java.util.Optional;

import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ItemStack.class)
public abstract class ItemStackMixin {
    /**
     * An empty parse means the item is unknown; the adapters may rewrite the tag, which is then
     * parsed in its place.
     */
    @WrapMethod(method = "parse")
    private static Optional<ItemStack> rs_adaptInvalidItemStackLoad(Tag tag, Operation<Optional<ItemStack>> original) {
        Optional<ItemStack> stack = original.call(tag);
        if (stack.isEmpty()) {
            Pair<Boolean, Tag> result = AdapterRunners.runItemStackAdapters(tag);
            if (result.first()) {
                stack = original.call(result.second());
            }
        }
        return stack;
    }
}
