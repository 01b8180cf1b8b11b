// Stand-in for Minecraft's Containers, written for this project's callers.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Drops stacks into the level as item entities (one entity per stack, near the block's centre). */
public class Containers {
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        double offset = 0.25;
        double dx = x + offset + level.random.nextDouble() * 0.5;
        double dy = y + offset + level.random.nextDouble() * 0.5;
        double dz = z + offset + level.random.nextDouble() * 0.5;
        level.addFreshEntity(new ItemEntity(level, dx, dy, dz, stack.split(stack.getCount())));
    }
}
