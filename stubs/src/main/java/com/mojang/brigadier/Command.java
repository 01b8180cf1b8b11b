// Stand-in for Mojang brigadier's Command, written for this project's callers.
package com.mojang.brigadier;

public interface Command<S> {
}
