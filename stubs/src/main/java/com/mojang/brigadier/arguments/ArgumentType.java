// Stand-in for Mojang brigadier's ArgumentType, written for this project's callers.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
}
