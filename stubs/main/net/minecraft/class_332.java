// Stand-in for Minecraft's DrawContext: renders nothing, keeps each text and item drawn so a run can read the screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final class_4587 matrices = new class_4587();
    public final List<String> texts = new ArrayList<>();
    public final List<class_1792> items = new ArrayList<>();

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_51427(class_1799 stack, int x, int y) {
        // Records every stack's item, air included; Minecraft's drawItem draws nothing for an
        // empty stack.
        items.add(stack.method_7909());
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
        return x + font.method_27525(text);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        texts.add(text.getString());
    }

    public void method_35719(class_327 font, class_5481 text, int centerX, int y, int color) {
        texts.add(text.getString());
    }
}
