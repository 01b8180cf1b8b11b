// Stand-in for Mojang brigadier's Suggestions, written for this project's callers.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
