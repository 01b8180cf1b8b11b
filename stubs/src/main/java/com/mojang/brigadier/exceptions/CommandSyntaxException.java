// Stand-in for Mojang brigadier's CommandSyntaxException, written for this project's callers.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
}
