// Stand-in for NeoForge's DeferredBlock, written for this project's callers.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;

public class DeferredBlock<T extends net.minecraft.world.level.block.Block> extends DeferredHolder<net.minecraft.world.level.block.Block, T> {
    protected DeferredBlock(ResourceKey<net.minecraft.world.level.block.Block> key) {
        super(key);
    }
}
