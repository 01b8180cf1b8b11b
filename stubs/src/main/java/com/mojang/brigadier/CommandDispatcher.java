// Stand-in for Mojang brigadier's CommandDispatcher, written for this project's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw parse.getError();
        CommandContext<S> context = parse.getContext();
        // Brigadier's execute also throws when input is left over or the node has no command, and
        // it follows redirects and forks. This stub only runs the single command that parse found,
        // and parse builds a context only when that command is set.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        List<CommandSyntaxException> errors = new ArrayList<>();
        CommandContext<S> context = parseNodes(root, reader, source, new LinkedHashMap<>(), errors);
        if (context != null) return new ParseResults<>(input, context, null);
        // The error that got furthest into the input explains the failure best.
        CommandSyntaxException best = null;
        for (CommandSyntaxException e : errors) {
            if (best == null || e.getCursor() > best.getCursor()) best = e;
        }
        if (best == null) best = reader.error("Unknown or incomplete command, see below for error");
        // Brigadier's ParseResults keeps the reader and a map of each node's exception, and
        // execute chooses the error to throw. This stub keeps only one error.
        return new ParseResults<>(input, null, best);
    }

    /** Depth-first: a literal that matches is the only branch tried at its level, else each argument in order. */
    private CommandContext<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, List<CommandSyntaxException> errors) {
        int start = reader.getCursor();
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                String rest = reader.getRemaining();
                String name = literal.getLiteral();
                if (rest.startsWith(name) && (rest.length() == name.length() || rest.charAt(name.length()) == ' ')) {
                    candidates = List.of(child);
                    break;
                }
            } else {
                candidates.add(child);
            }
        }
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                if (!(child instanceof LiteralCommandNode)) childArgs.put(child.getName(), value);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) return new CommandContext<>(source, reader.getString(), childArgs, child.getCommand());
                errors.add(reader.error("Unknown or incomplete command, see below for error"));
                continue;
            }
            reader.skip();
            if (!reader.canRead()) {
                errors.add(reader.error("Expected argument"));
                continue;
            }
            CommandContext<S> found = parseNodes(child, reader, source, childArgs, errors);
            if (found != null) return found;
        }
        if (candidates.isEmpty() && reader.canRead()) errors.add(reader.error(node == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command"));
        reader.setCursor(start);
        return null;
    }
}
