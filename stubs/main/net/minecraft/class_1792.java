// Stand-in for Minecraft's Item: registered under its id in the item registry.
package net.minecraft;

public class class_1792 {
    public class_1792(String id) {
        class_7923.field_41178.register(class_2960.method_60654(id), this);
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).toString();
    }
}
