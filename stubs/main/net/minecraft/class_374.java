// Stand-in for Minecraft's ToastManager: up to five toasts on screen, the rest wait their turn.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_374 {
    private static final int VISIBLE_SLOTS = 5;
    private final Deque<class_368> waiting = new ArrayDeque<>();
    private final Map<class_368, Long> visible = new LinkedHashMap<>();

    public void method_1999(class_368 toast) {
        waiting.add(toast);
    }

    /** Draws the visible toasts and drops those that hide, then lets waiting ones in. */
    public void method_1996(class_332 graphics) {
        while (visible.size() < VISIBLE_SLOTS && !waiting.isEmpty()) {
            visible.put(waiting.poll(), class_156.method_658());
        }
        long now = class_156.method_658();
        visible.entrySet().removeIf(shown -> shown.getKey().method_1986(graphics, this, now - shown.getValue()) == class_368.class_369.HIDE);
    }
}
