package com.ralrivel.registry_shenanigans;

import net.minecraft.world.item.Item;

/**
 * Item properties for items registered as extension values.
 */
public class ExtensionItemProperties extends Item.Properties {

    /**
     * Takes the components of the other properties, and nothing else of them.
     */
    public Item.Properties copyComponents(Item.Properties other) {
        this.components.addAll(other.components.build());
        return this;
    }
}
