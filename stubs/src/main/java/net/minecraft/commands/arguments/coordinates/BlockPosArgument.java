// Stand-in for Minecraft's BlockPosArgument, written for this project's callers.
package net.minecraft.commands.arguments.coordinates;

public class BlockPosArgument implements com.mojang.brigadier.arguments.ArgumentType<Object> {
}
