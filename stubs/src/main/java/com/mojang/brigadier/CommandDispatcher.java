// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees, runs a typed
// command line for a source and lists the completions for a partial line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null, new LinkedHashMap<>());

    public void register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.children().put(node.name(), node);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(input, source, arguments);
        if (node.command() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim());
        }
        return node.command().run(new CommandContext<>(source, arguments));
    }

    /**
     * The completions offered for the last word of the partial line; none where the words before it
     * do not parse.
     */
    public List<String> getCompletionSuggestions(String partial, S source) {
        int start = partial.lastIndexOf(' ') + 1;
        String typed = partial.substring(start);
        Map<String, Object> arguments = new HashMap<>();
        List<String> result = new ArrayList<>();
        try {
            CommandNode<S> node = walk(partial.substring(0, start), source, arguments);
            for (CommandNode<S> child : node.children().values()) {
                if (!child.requirement().test(source)) {
                    continue;
                }
                if (child.type() == null && child.name().startsWith(typed)) {
                    result.add(child.name());
                } else if (child.suggestions() != null) {
                    CommandContext<S> context = new CommandContext<>(source, arguments);
                    result.addAll(child.suggestions().getSuggestions(context, new SuggestionsBuilder(typed)).join().list());
                }
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        return result;
    }

    /** Follows the words of the text from the root, parsing the arguments on the way. */
    private CommandNode<S> walk(String text, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (String word : text.trim().split(" +")) {
            if (!word.isEmpty()) {
                node = next(node, word, source, arguments);
            }
        }
        return node;
    }

    /**
     * A literal child of that name comes first, then the first argument child; a child whose
     * requirement the source fails does not exist for it.
     */
    private CommandNode<S> next(CommandNode<S> node, String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> argument = null;
        for (CommandNode<S> child : node.children().values()) {
            if (!child.requirement().test(source)) {
                continue;
            }
            if (child.type() == null && child.name().equals(word)) {
                return child;
            }
            if (child.type() != null && argument == null) {
                argument = child;
            }
        }
        if (argument == null) {
            throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
        }
        arguments.put(argument.name(), argument.type().parse(word));
        return argument;
    }
}
