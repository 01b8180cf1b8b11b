// Stand-in for Minecraft's Style, written for this project's callers.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import net.minecraft.ChatFormatting;

/** Immutable: a colour (null: the parent's) and the format codes set (added to the parent's). */
public class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final TextColor color;
    private final Set<ChatFormatting> formats;

    private Style(TextColor color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public TextColor getColor() {
        return color;
    }

    /** A colour code sets the colour, another code adds its format, RESET clears everything. */
    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        if (format.isColor()) {
            return new Style(TextColor.fromLegacyFormat(format), formats);
        }
        Set<ChatFormatting> set = EnumSet.of(format);
        set.addAll(formats);
        return new Style(color, set);
    }

    /** This style over a parent's. */
    public Style applyTo(Style parent) {
        Set<ChatFormatting> set = EnumSet.noneOf(ChatFormatting.class);
        set.addAll(parent.formats);
        set.addAll(formats);
        return new Style(color != null ? color : parent.color, set);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && formats.equals(s.formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, formats);
    }
}
