// Stand-in for Minecraft's BlockItem, written for this project's callers.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** A block item is named like its block. */
    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
