// Stand-in for Mojang brigadier's LiteralArgumentBuilder, written for this project's callers.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
}
