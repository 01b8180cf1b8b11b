// Stand-in for Mojang brigadier's ArgumentCommandNode, written for this project's callers.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> customSuggestions) {
        super(command, requirement);
        this.name = name;
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    /** What .suggests gave, or null: the completions a player is offered for this argument. */
    public SuggestionProvider<S> getCustomSuggestions() { return customSuggestions; }

    public ArgumentType<T> getType() { return type; }

    @Override
    public String getName() { return name; }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        // Brigadier's node also records the parsed value and its range in a context builder; this
        // stub only returns the value.
        return type.parse(reader);
    }
}
