// Stand-in for Minecraft's EditBox, written for this project's callers.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field with a cursor. It takes typed characters and Backspace, Delete, Left,
 * Right, Home and End only while it can consume input (visible, focused, editable); other keys are
 * left to the screen. Every change of value reaches the responder.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean editable = true;
    private Component hint;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getValue() {
        return value;
    }

    /** Takes the text (cut to the maximum length) when the filter accepts it, cursor at the end. */
    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = value.length();
            onValueChange(value);
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, value.length());
            onValueChange(value);
        }
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    /** Inserts at the cursor what fits under the maximum length, dropping control characters. */
    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChar(c)) {
                allowed.append(c);
            }
        }
        int room = maxLength - value.length();
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        String result = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        if (filter.test(result)) {
            value = result;
            cursorPos += inserted.length();
            onValueChange(value);
        }
    }

    private static boolean isAllowedChar(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }

    /** Deletes count characters after the cursor, or before it when count is negative. */
    public void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) {
            return;
        }
        String result = value.substring(0, from) + value.substring(to);
        if (filter.test(result)) {
            value = result;
            cursorPos = from;
            onValueChange(value);
        }
    }

    public void moveCursorTo(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (isAllowedChar(codePoint)) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these six keys work; Minecraft's EditBox also selects with Shift, moves by words
        // with Ctrl, and does select-all, copy, cut and paste, which this stub lacks.
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> moveCursorTo(cursorPos + 1);
            case 263 -> moveCursorTo(cursorPos - 1);
            case 268 -> moveCursorTo(0);
            case 269 -> moveCursorTo(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }

    /** The first character shown: the text scrolls so that the cursor stays inside the box. */
    private int displayStart() {
        // Derived afresh from the cursor with a fixed character width, where Minecraft keeps a
        // stored scroll position that moves only when the cursor leaves the view.
        int visibleChars = Math.max(1, (width - (bordered ? 8 : 0)) / Font.CHAR_WIDTH);
        return Math.max(0, cursorPos - visibleChars + 1);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Each character counts as a fixed Font.CHAR_WIDTH wide, where Minecraft measures the
        // shown text with the font to place the cursor.
        moveCursorTo(displayStart() + (int) Math.floor((mouseX - textX()) / Font.CHAR_WIDTH));
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        if (bordered) {
            guiGraphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            guiGraphics.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int textY = bordered ? y + (height - 8) / 2 : y;
        int start = Math.min(displayStart(), value.length());
        String shown = font.plainSubstrByWidth(value.substring(start), width - (bordered ? 8 : 0));
        if (value.isEmpty() && hint != null && !isFocused()) {
            guiGraphics.drawString(font, hint, textX(), textY, 0xFF707070, true);
        } else {
            guiGraphics.drawString(font, shown, textX(), textY, editable ? 0xE0E0E0 : 0x707070, true);
        }
        // The cursor is drawn steadily on every frame, without the blinking of Minecraft's
        // EditBox.
        if (isFocused() && editable) {
            int cursorX = textX() + (cursorPos - start) * Font.CHAR_WIDTH;
            guiGraphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
