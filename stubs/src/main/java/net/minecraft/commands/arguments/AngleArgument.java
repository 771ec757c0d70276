// Stand-in for a Minecraft argument type (not rebuilt here): the server stand-in's tree does not use it, so it has no members.
package net.minecraft.commands.arguments;

public class AngleArgument {
}
