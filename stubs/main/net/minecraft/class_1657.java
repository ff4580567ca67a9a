// Stand-in for Minecraft's PlayerEntity: its UUID comes from its name, as an offline account's does.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_1657 extends class_1297 {
    private final String name;

    public class_1657(String name) {
        this.name = name;
    }

    @Override
    public UUID method_5667() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43470(name);
    }
}
