// Stand-in for Minecraft's Items: the few the mod names.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = new class_1792("minecraft:air");
    public static final class_1792 field_8077 = new class_1792("minecraft:barrier");
    public static final class_1792 field_8615 = new class_1792("minecraft:paper");

    private class_1802() {
    }
}
