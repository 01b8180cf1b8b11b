// Stand-in for Mojang brigadier's CommandContext, written for this project's callers.
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
