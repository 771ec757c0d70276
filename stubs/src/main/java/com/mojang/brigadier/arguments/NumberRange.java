// Stand-in for Mojang's Brigadier (not served here): a small working replacement written from its callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The minimum and maximum check of the integer type. */
final class NumberRange {
    private NumberRange() {
    }

    static <T extends Comparable<T>> T check(StringReader reader, int start, T value, T minimum, T maximum, String kind)
            throws CommandSyntaxException {
        if (value.compareTo(minimum) < 0) {
            reader.setCursor(start);
            throw new CommandSyntaxException(kind + " must not be less than " + minimum + ", found " + value);
        }
        if (value.compareTo(maximum) > 0) {
            reader.setCursor(start);
            throw new CommandSyntaxException(kind + " must not be more than " + maximum + ", found " + value);
        }
        return value;
    }
}
