// Stand-in for Mojang brigadier's RequiredArgumentBuilder, written for this project's callers.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
}
