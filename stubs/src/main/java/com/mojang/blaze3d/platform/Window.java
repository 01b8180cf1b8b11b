// Stand-in for Minecraft's Window, written for this project's callers.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

/** A real GLFW window (no GL context: nothing is drawn into it); scale 1, so window pixels are GUI pixels. */
public final class Window {
    private final long window;

    private Window(long window) {
        this.window = window;
    }

    private static boolean initialized;

    /** Opens a window, or gives null when GLFW has no display. GLFW starts once and stays up for later windows. */
    public static Window open(int width, int height, String title) {
        if (!initialized && !(initialized = GLFW.glfwInit())) {
            return null;
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        long handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) {
            return null;
        }
        return new Window(handle);
    }

    public long getWindow() {
        return window;
    }

    private int size(boolean width) {
        int[] w = new int[1];
        int[] h = new int[1];
        GLFW.glfwGetWindowSize(window, w, h);
        return width ? w[0] : h[0];
    }

    public int getGuiScaledWidth() {
        return size(true);
    }

    public int getGuiScaledHeight() {
        return size(false);
    }

    public void close() {
        GLFW.glfwDestroyWindow(window);
    }
}
