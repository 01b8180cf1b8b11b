// Stand-in for Mojang brigadier's CommandDispatcher, written for this project's callers.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
