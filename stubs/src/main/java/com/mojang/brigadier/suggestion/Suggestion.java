// Stand-in for Mojang brigadier's Suggestion, written for this project's callers.
package com.mojang.brigadier.suggestion;

/** One completion: text that replaces the input from start on. */
public record Suggestion(int start, String text) {
}
