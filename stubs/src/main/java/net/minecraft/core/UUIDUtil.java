// Stand-in for Minecraft's UUIDUtil, written for this project's callers.
package net.minecraft.core;

public final class UUIDUtil {
}
