/*
 * A DataComponentLookup whose component scans cover both the holders given at construction and the
 * elements of a separately supplied extension lookup. The supplier is queried on every scan, so it
 * reflects whatever extension lookup is current at that moment, and it may return null to mean
 * there is none.
 */
package com.ralrivel.registry_shenanigans;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.ralrivel.registry_shenanigans.mixin.registries.DataComponentLookupAccessor;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentLookup;
import net.minecraft.core.component.DataComponentType;

import org.jspecify.annotations.NonNull;

public class ExtendableDataComponentLookup<T> extends DataComponentLookup<T> {
    private final Supplier<DataComponentLookup<T>> extensionSupplier;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ExtendableDataComponentLookup(Iterable<? extends Holder<T>> elements, Supplier<DataComponentLookup<T>> extensionSupplier) {
        // The raw cast lets an Iterable of a wildcard holder type be passed to the superclass
        // constructor.
        super((Iterable) elements);
        this.extensionSupplier = extensionSupplier;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <C> @NonNull ComponentStorage<C, T> scanForComponents(@NonNull DataComponentType<C> type) {
        var storage = super.scanForComponents(type);
        var components = storage.valueToComponent();
        var ext = extensionSupplier.get();
        if (ext != null) {
            // The accessor mixin is needed to call the protected scanForComponents on a different
            // lookup instance.
            var extAccessor = (DataComponentLookupAccessor) ext;
            Multimap<C, Holder<T>> extensionComponents = extAccessor.invokeScanForComponents(type).valueToComponent();
            // When the extension contributes nothing, the base multimap is reused without copying.
            if (!extensionComponents.isEmpty()) {
                // Merging into a HashMultimap collapses duplicate value-to-holder pairs before the
                // immutable copy is made.
                var fullMulti = HashMultimap.<C, Holder<T>>create(components);
                fullMulti.putAll(extensionComponents);
                components = ImmutableMultimap.copyOf(fullMulti);
            }
        }
        return new ComponentStorage<>(components);
    }
}
