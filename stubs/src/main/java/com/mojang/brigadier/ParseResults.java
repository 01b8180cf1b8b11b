// Stand-in for Mojang brigadier's ParseResults, written for this project's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The outcome of parsing one command line: a runnable context, or the error that stopped it. */
public class ParseResults<S> {
    private final String input;
    private final CommandContext<S> context;
    private final CommandSyntaxException error;

    public ParseResults(String input, CommandContext<S> context, CommandSyntaxException error) {
        this.input = input;
        this.context = context;
        this.error = error;
    }

    public String getInput() { return input; }
    public CommandContext<S> getContext() { return context; }
    public CommandSyntaxException getError() { return error; }
}
