package host;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.FormattedCharSequence;

/** One thing a screen draws in a frame: a text where it is drawn, or (text null) a fill over the whole screen, its background. */
record Drawn(String text, int x, int y) {
    boolean isBackground() {
        return text == null;
    }

    /** What the screen draws in one frame with the mouse at that point, in order. */
    static List<Drawn> frame(Screen screen, int mouseX, int mouseY) {
        List<Drawn> out = new ArrayList<>();
        GuiGraphics graphics = new GuiGraphics(screen.width, screen.height) {
            @Override
            public void fill(int x1, int y1, int x2, int y2, int color) {
                if (x1 <= 0 && y1 <= 0 && x2 >= guiWidth() && y2 >= guiHeight()) out.add(new Drawn(null, x1, y1));
                super.fill(x1, y1, x2, y2, color);
            }

            @Override
            public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
                StringBuilder s = new StringBuilder();
                text.accept((i, style, codePoint) -> s.appendCodePoint(codePoint) != null);
                out.add(new Drawn(s.toString(), x, y));
                return super.drawString(font, text, x, y, color, dropShadow);
            }
        };
        screen.render(graphics, mouseX, mouseY, 0.0F);
        return out;
    }

    /** The texts of a frame with the mouse away, those at that x only (any x for -1). */
    static List<String> texts(Screen screen, int x) {
        return frame(screen, -1, -1).stream().filter(d -> !d.isBackground() && (x < 0 || d.x() == x)).map(Drawn::text).toList();
    }
}
