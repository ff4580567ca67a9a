// Stand-in for Minecraft's Text: literal, translatable and empty texts, read back as plain strings.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key);
    }

    static class_5250 method_43473() {
        return new class_5250("", null);
    }

    class_2583 method_10866();

    class_5250 method_27661();

    /** The plain string, translatable keys resolved through the en_us lang files. */
    String getString();

    default class_5481 method_30937() {
        return this::getString;
    }
}
