/*
 * Exposes the HolderSet.Named constructor and its bind method, so code can create a named tag set
 * for an owner and key and then fill it with holders.
 */
package com.ralrivel.registry_shenanigans.mixin.invoker;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.TagKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "net.minecraft.core.HolderSet$Named")
public interface HolderSet$NamedInvoker<T> {
    @Invoker("<init>")
    static <T> HolderSet.Named<T> constructorInvoker(final HolderOwner<T> owner, final TagKey<T> key) {
        // Mixin replaces this body with the real constructor call, so callers never receive this
        // null.
        return null;
    }

    @Invoker("bind")
    void bindInvoker(final List<Holder<T>> holders);
}
