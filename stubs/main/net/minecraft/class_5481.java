// Stand-in for Minecraft's OrderedText: a line ready to draw, read back as its plain string.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    String getString();
}
