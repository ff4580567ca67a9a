// Stand-in for Minecraft's ClientWorld: its time and the entities in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_638 {
    private final List<class_1297> entities = new ArrayList<>();
    private long time;

    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }

    public long method_8510() {
        return time;
    }

    void tick() {
        time++;
        entities.removeIf(class_1297::method_31481);
    }

    /** The entities other than except whose box overlaps box and that match the predicate. */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity != except && !entity.method_31481() && entity.method_5829().method_994(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }
}
