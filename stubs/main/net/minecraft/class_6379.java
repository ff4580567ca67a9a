// Stand-in for Minecraft's Selectable: a widget that narration can describe.
package net.minecraft;

public interface class_6379 {
}
