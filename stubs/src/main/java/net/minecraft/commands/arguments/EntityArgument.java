// Stand-in for Minecraft's EntityArgument, written for this project's callers.
package net.minecraft.commands.arguments;

public class EntityArgument implements com.mojang.brigadier.arguments.ArgumentType<Object> {
}
