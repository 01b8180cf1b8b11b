// Stand-in for Minecraft's SimpleMenuProvider, written for this project's callers.
package net.minecraft.world;

public final class SimpleMenuProvider implements MenuProvider {
}
