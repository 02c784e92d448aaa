/*
 * Mixin invoker that exposes the non-public bindValue and bindTags of Holder.Reference, so other
 * code can set a reference's value and its tag collection directly.
 */
package com.ralrivel.registry_shenanigans.mixin.invoker;

import java.util.Collection;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "net.minecraft.core.Holder$Reference")
public interface Holder$ReferenceInvoker<T> {

    @Invoker("bindValue")
    void bindValueInvoker(final T value);

    @Invoker("bindTags")
    void bindTagsInvoker(final Collection<TagKey<T>> tags);
}
