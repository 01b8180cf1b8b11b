// Stand-in for Minecraft's ResourceLocationArgument, written for this project's callers.
package net.minecraft.commands.arguments;

public class ResourceLocationArgument implements com.mojang.brigadier.arguments.ArgumentType<net.minecraft.resources.ResourceLocation> {
}
