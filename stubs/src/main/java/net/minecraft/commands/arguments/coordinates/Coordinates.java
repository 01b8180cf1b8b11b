// Stand-in for Minecraft's Coordinates, written for this project's callers.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Three parsed coordinates, each absolute or relative (~) to the source's position. */
public final class Coordinates {
    private final double[] values;
    private final boolean[] relative;

    public Coordinates(double[] values, boolean[] relative) {
        this.values = values;
        this.relative = relative;
    }

    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        return new Vec3(relative[0] ? origin.x + values[0] : values[0],
                relative[1] ? origin.y + values[1] : values[1],
                relative[2] ? origin.z + values[2] : values[2]);
    }

    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 p = getPosition(source);
        return BlockPos.containing(p.x, p.y, p.z);
    }
}
