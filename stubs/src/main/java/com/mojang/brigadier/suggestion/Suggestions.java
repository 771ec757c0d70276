// Stand-in for Mojang's Brigadier (not served here): a small working replacement written from its callers.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private static final Comparator<String> ORDER =
            Comparator.<String, String>comparing(s -> s, String.CASE_INSENSITIVE_ORDER).thenComparing(s -> s);

    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = List.copyOf(suggestions);
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    public static Suggestions merge(String command, Collection<Suggestions> input) {
        List<Suggestion> all = new ArrayList<>();
        // Unlike Brigadier, which returns a lone input unchanged and throws on a null entry, this
        // skips nulls and always goes through create.
        for (Suggestions suggestions : input) {
            if (suggestions != null) {
                all.addAll(suggestions.getList());
            }
        }
        return create(command, all);
    }

    /** Every suggestion widened to span all given ranges, with distinct texts in sorted order. */
    static Suggestions create(String command, Collection<Suggestion> input) {
        if (input.isEmpty()) {
            return EMPTY;
        }
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestion suggestion : input) {
            start = Math.min(start, suggestion.getRange().getStart());
            end = Math.max(end, suggestion.getRange().getEnd());
        }
        StringRange range = StringRange.between(start, end);
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        for (Suggestion suggestion : input) {
            Suggestion expanded = suggestion.expand(command, range);
            byText.putIfAbsent(expanded.getText(), expanded);
        }
        List<Suggestion> sorted = new ArrayList<>(byText.values());
        // The exact-text tie-break fixes an order that Brigadier's case-insensitive sort leaves
        // open.
        sorted.sort(Comparator.comparing(Suggestion::getText, ORDER));
        return new Suggestions(sorted);
    }
}
