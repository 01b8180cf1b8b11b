// Stand-in for Minecraft's AttributeModifier, written for this project's callers.
package net.minecraft.world.entity.ai.attributes;

public final class AttributeModifier {
}
