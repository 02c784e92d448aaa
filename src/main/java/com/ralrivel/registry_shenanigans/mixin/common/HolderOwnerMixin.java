/*
 * Widens HolderOwner.canSerializeIn: besides the original result, it returns true when this owner
 * and the context are both Registry instances with equal registry keys, so separate registry
 * objects for the same key count as compatible.
 */
package com.ralrivel.registry_shenanigans.mixin.common;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.HolderOwner;
import net.minecraft.core.Registry;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(HolderOwner.class)
public interface HolderOwnerMixin<T> {
    @WrapMethod(method = "canSerializeIn")
    default boolean rs_acceptExtensionCase(HolderOwner<T> context, Operation<Boolean> original) {
        return original.call(context) || this instanceof Registry<?> reg1 && context instanceof Registry<T> reg2 && reg1.key().equals(reg2.key());
    }
}
