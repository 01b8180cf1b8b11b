// Stand-in for Minecraft's GuiGraphics, written for this project's callers.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Draws into an ARGB image of the GUI size: fills, lines, text in a 6 px monospaced font, items as
 * labelled squares and tooltips as boxes. Colours are ARGB and blend over what is already drawn.
 */
public class GuiGraphics {
    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setFont(AWT_FONT);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    private int tx(int x) {
        return x + Math.round(pose.offsetX());
    }

    private int ty(int y) {
        return y + Math.round(pose.offsetY());
    }

    /** Fills the rectangle from (x1, y1) to (x2, y2), the second corner excluded. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        int w = Math.abs(x2 - x1);
        int h = Math.abs(y2 - y1);
        if (w == 0 || h == 0) {
            return;
        }
        graphics.setColor(new Color(color, true));
        graphics.fillRect(tx(left), ty(top), w, h);
    }

    /** A horizontal line from minX to maxX, both included. */
    public void hLine(int minX, int maxX, int y, int color) {
        fill(Math.min(minX, maxX), y, Math.max(minX, maxX) + 1, y + 1, color);
    }

    /** A vertical line from minY to maxY, both included. */
    public void vLine(int x, int minY, int maxY, int color) {
        fill(x, Math.min(minY, maxY), x + 1, Math.max(minY, maxY) + 1, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Draws text with its top-left at (x, y); gives the x after the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text == null ? x : drawString(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, dropShadow);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getVisualOrderText(), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /** A character with a colour in its style takes that colour (keeping the given alpha). */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        // As in the game, a colour with no alpha bits is drawn opaque
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        if (dropShadow) {
            drawText(text, x + 1, y + 1, color, true);
        }
        return drawText(text, x, y, color, false) + (dropShadow ? 1 : 0);
    }

    private int drawText(FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        int[] px = {x};
        int baseline = ty(y) + 7;
        text.accept((index, style, codePoint) -> {
            int c = style.getColor() == null ? color : (color & 0xFF000000) | style.getColor().getValue();
            if (shadow) {
                c = (c & 0xFF000000) | ((c & 0xFCFCFC) >> 2);
            }
            graphics.setColor(new Color(c, true));
            graphics.drawString(new String(Character.toChars(codePoint)), tx(px[0]), baseline);
            px[0] += Font.CHAR_WIDTH;
            return true;
        });
        return px[0];
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** An item is a 16 px square coloured from its name, with the name's first two letters. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        String name = stack.getHoverName().getString();
        int hue = name.hashCode();
        fill(x, y, x + 16, y + 16, 0xFF000000 | ((hue & 0x7F7F7F) + 0x202020));
        renderOutline(x, y, 16, 16, 0xFF000000);
        String label = name.length() > 2 ? name.substring(0, 2) : name;
        drawString(null, label, x + 2, y + 1, 0xFFFFFFFF, false);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    /** The stack size in the bottom-right corner, when more than one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty() && stack.getCount() != 1) {
            String count = Integer.toString(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFF, true);
        }
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        Minecraft minecraft = Minecraft.getInstance();
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL);
        renderTooltip(font, lines.stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderTooltip(font, List.of(text.getVisualOrderText()), mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        renderTooltip(font, lines.stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
    }

    /** A dark box 12 px right of and above the mouse, kept inside the screen; the first line has a gap under it. */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        int width = 0;
        for (FormattedCharSequence line : lines) {
            width = Math.max(width, font.width(line));
        }
        int height = lines.size() == 1 ? 8 : 8 + 2 + (lines.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width + 4 > guiWidth()) {
            x = Math.max(4, mouseX - 16 - width);
        }
        y = Math.max(4, Math.min(y, guiHeight() - height - 4));
        pose.pushPose();
        pose.translate(-pose.offsetX(), -pose.offsetY(), 400.0F);
        fill(x - 3, y - 4, x + width + 3, y + height + 4, 0xF0100010);
        fill(x - 4, y - 3, x + width + 4, y + height + 3, 0xF0100010);
        renderOutline(x - 3, y - 3, width + 6, height + 6, 0xFF5000FF);
        int lineY = y;
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, lineY, 0xFFFFFFFF, true);
            lineY += i == 0 ? 12 : 10;
        }
        pose.popPose();
    }

    /** Writes what was drawn as a PNG. */
    public void writePng(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        ImageIO.write(image, "png", file);
    }
}
