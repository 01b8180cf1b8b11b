// Stand-in for Mojang brigadier's SuggestionProvider, written for this project's callers.
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<S> {
}
