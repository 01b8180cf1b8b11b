// Stand-in for Minecraft's TooltipComponent, written for this project's callers.
package net.minecraft.world.inventory.tooltip;

/** An image part of a tooltip (none is drawn here; callers pass Optional.empty()). */
public interface TooltipComponent {
}
