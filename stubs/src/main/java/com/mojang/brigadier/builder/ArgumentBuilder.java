// Stand-in for Mojang brigadier's ArgumentBuilder, written for this project's callers.
package com.mojang.brigadier.builder;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
}
