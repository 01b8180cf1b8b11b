// Stand-in for Minecraft's FormattedCharSink, written for this project's callers.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** One code point with its style; false stops the walk. */
    boolean accept(int position, Style style, int codePoint);
}
