// Stand-in for Minecraft's DefaultedRegistry: id to entry and back, the default entry when absent.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_7922<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final class_2960 defaultId;

    class_7922(String defaultId) {
        this.defaultId = class_2960.method_60654(defaultId);
    }

    public void register(class_2960 id, T entry) {
        // A second entry under an id replaces the first; Minecraft's registry refuses duplicate
        // ids.
        byId.put(id, entry);
        ids.put(entry, id);
    }

    public T method_10223(class_2960 id) {
        return byId.getOrDefault(id, byId.get(defaultId));
    }

    public class_2960 method_10221(T entry) {
        return ids.getOrDefault(entry, defaultId);
    }
}
