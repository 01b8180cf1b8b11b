// Stand-in for Minecraft's Vec2, written for this project's callers.
package net.minecraft.world.phys;

/** A pair of floats; as a rotation x is the pitch and y the yaw. */
public class Vec2 {
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
