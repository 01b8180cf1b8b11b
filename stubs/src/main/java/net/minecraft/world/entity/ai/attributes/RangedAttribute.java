// Stand-in for Minecraft's RangedAttribute, written for this project's callers.
package net.minecraft.world.entity.ai.attributes;

/** An attribute clamped to [min, max]; the clamp itself lives in Attribute. */
public class RangedAttribute extends Attribute {
    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue, minValue, maxValue);
    }
}
