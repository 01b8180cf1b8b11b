// Stand-in for Minecraft's FormattedCharSequence, written for this project's callers.
package net.minecraft.util;

public interface FormattedCharSequence {
}
