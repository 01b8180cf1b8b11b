// Stand-in for Minecraft's Minecraft, written for this project's callers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;

/**
 * The client: its player, level, game mode and open screen, and the game window whose key, char
 * and mouse events reach the open screen as in the game. The host sets player, level and gameMode
 * and may open the window; without one the GUI is 854 x 480.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int DEFAULT_WIDTH = 854;
    private static final int DEFAULT_HEIGHT = 480;

    public final Font font = new Font();
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    @Nullable
    private Window window;
    private double mouseX = -1;
    private double mouseY = -1;
    private int heldButton = -1;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    @Nullable
    public Window getWindow() {
        return window;
    }

    private int guiWidth() {
        return window == null ? DEFAULT_WIDTH : window.getGuiScaledWidth();
    }

    private int guiHeight() {
        return window == null ? DEFAULT_HEIGHT : window.getGuiScaledHeight();
    }

    /** Replaces the open screen (null closes it): the old one is told it was removed, the new one is sized. */
    public void setScreen(@Nullable Screen newScreen) {
        Screen old = screen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, guiWidth(), guiHeight());
        }
    }

    /** Opens the game window and routes its input to the open screen; false when there is no display. */
    public boolean openWindow(int width, int height, String title) {
        window = Window.open(width, height, title);
        if (window == null) {
            return false;
        }
        long handle = window.getWindow();
        GLFW.glfwSetKeyCallback(handle, (w, key, scanCode, action, modifiers) -> onScreen(s -> {
            if (action == GLFW.GLFW_RELEASE) {
                s.keyReleased(key, scanCode, modifiers);
            } else {
                s.keyPressed(key, scanCode, modifiers);
            }
        }));
        GLFW.glfwSetCharModsCallback(handle, (w, codePoint, modifiers) -> onScreen(s -> {
            for (char c : Character.toChars(codePoint)) {
                s.charTyped(c, modifiers);
            }
        }));
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, modifiers) -> {
            if (action == GLFW.GLFW_PRESS) {
                heldButton = button;
                onScreen(s -> s.mouseClicked(mouseX, mouseY, button));
            } else {
                heldButton = -1;
                onScreen(s -> s.mouseReleased(mouseX, mouseY, button));
            }
        });
        GLFW.glfwSetCursorPosCallback(handle, (w, x, y) -> {
            double dragX = x - mouseX;
            double dragY = y - mouseY;
            mouseX = x;
            mouseY = y;
            if (heldButton != -1) {
                onScreen(s -> s.mouseDragged(x, y, heldButton, dragX, dragY));
            }
        });
        GLFW.glfwSetScrollCallback(handle, (w, scrollX, scrollY) -> onScreen(s -> s.mouseScrolled(mouseX, mouseY, scrollX, scrollY)));
        GLFW.glfwSetWindowSizeCallback(handle, (w, newWidth, newHeight) -> onScreen(s -> s.resize(this, newWidth, newHeight)));
        return true;
    }

    /** Closes the game window, if one is open; the GUI is 854 x 480 again. */
    public void closeWindow() {
        if (window != null) {
            window.close();
            window = null;
        }
    }

    /** An error in a screen's handler is printed, so the game loop goes on. */
    private void onScreen(java.util.function.Consumer<Screen> action) {
        if (screen != null) {
            try {
                action.accept(screen);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Draws the open screen (with the mouse where the window's cursor is) and writes it as a PNG. */
    public void saveScreenshot(File file) throws IOException {
        GuiGraphics guiGraphics = new GuiGraphics(guiWidth(), guiHeight());
        // The world behind the GUI is not drawn: a plain dark backdrop stands in for it
        guiGraphics.fill(0, 0, guiWidth(), guiHeight(), 0xFF3C4650);
        if (screen != null) {
            screen.render(guiGraphics, (int) mouseX, (int) mouseY, 0.0F);
        }
        guiGraphics.writePng(file);
    }
}
