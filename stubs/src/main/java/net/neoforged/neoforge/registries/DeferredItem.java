// Stand-in for NeoForge's DeferredItem, written for this project's callers.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;

public class DeferredItem<T extends net.minecraft.world.item.Item> extends DeferredHolder<net.minecraft.world.item.Item, T> {
    protected DeferredItem(ResourceKey<net.minecraft.world.item.Item> key) {
        super(key);
    }
}
