// Stand-in for Mojang brigadier's SuggestionsBuilder, written for this project's callers.
package com.mojang.brigadier.suggestion;

public class SuggestionsBuilder {
}
