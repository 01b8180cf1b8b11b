// Stand-in for Minecraft's SoundType, written for this project's callers.
package net.minecraft.world.level.block;

/** A block's sound group (nothing here reads its volume or pitch). */
public class SoundType {
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType METAL = new SoundType(1.0F, 1.5F);
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F);

    public SoundType(float volume, float pitch) {
    }
}
