// Stand-in for Minecraft's text Style: colour, italic and font, compared by value.
package net.minecraft;

public record class_2583(Integer color, Boolean italic, class_2960 font) {
    public static final class_2583 field_24360 = new class_2583(null, null, null);

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb, italic, font);
    }

    public class_2583 method_10978(Boolean value) {
        return new class_2583(color, value, font);
    }

    public class_2583 method_27704(class_2960 value) {
        return new class_2583(color, italic, value);
    }
}
