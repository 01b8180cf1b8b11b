// Stand-in for Minecraft's Window, written for this project's callers.
package com.mojang.blaze3d.platform;

public final class Window {
}
