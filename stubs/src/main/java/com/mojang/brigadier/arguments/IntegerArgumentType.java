// Stand-in for Mojang brigadier's IntegerArgumentType, written for this project's callers.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType implements ArgumentType<Integer> {
}
