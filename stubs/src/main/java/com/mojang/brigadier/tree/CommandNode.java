// Stand-in for Brigadier's CommandNode: a literal (no type) or an argument node of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;
import java.util.function.Predicate;

public record CommandNode<S>(
        String name,
        ArgumentType<?> type,
        Predicate<S> requirement,
        Command<S> command,
        SuggestionProvider<S> suggestions,
        Map<String, CommandNode<S>> children
) {
}
