// Stand-in for Minecraft's TextRenderer: every character is 6 pixels wide; lines wrap at spaces.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    private static final int CHAR_WIDTH = 6;

    public int method_30880(class_5481 text) {
        return text.getString().length() * CHAR_WIDTH;
    }

    public int method_27525(class_2561 text) {
        return text.getString().length() * CHAR_WIDTH;
    }

    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            // A word wider than the width stays whole on its line; Minecraft's wrapping breaks it.
            if (!line.isEmpty() && (line.length() + 1 + word.length()) * CHAR_WIDTH > width) {
                String done = line.toString();
                lines.add(() -> done);
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        String last = line.toString();
        lines.add(() -> last);
        return lines;
    }
}
