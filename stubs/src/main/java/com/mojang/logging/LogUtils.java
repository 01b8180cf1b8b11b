// Stand-in for Minecraft's LogUtils, written for this project's callers.
package com.mojang.logging;

public class LogUtils {
}
