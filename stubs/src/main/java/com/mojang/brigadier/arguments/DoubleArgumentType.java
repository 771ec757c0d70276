// Stand-in for Mojang's Brigadier (not served here): a small working replacement written from its callers.
package com.mojang.brigadier.arguments;

public abstract class DoubleArgumentType implements ArgumentType<Double> {
}
