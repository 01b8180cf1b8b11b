// Stand-in for Mojang brigadier's StringArgumentType, written for this project's callers.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements ArgumentType<String> {
}
