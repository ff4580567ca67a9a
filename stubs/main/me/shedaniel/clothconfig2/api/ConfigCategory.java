// Stand-in for Cloth Config's category: a named tab of entries.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

/**
 * A class built only inside its package here, whereas Cloth Config's ConfigCategory is an
 * interface.
 */
public class ConfigCategory {
    private final class_2561 name;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
    private class_2561[] description = new class_2561[0];

    ConfigCategory(class_2561 name) {
        this.name = name;
    }

    public class_2561 getCategoryKey() {
        return name;
    }

    public ConfigCategory setDescription(class_2561[] value) {
        description = value;
        return this;
    }

    public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
        entries.add(entry);
        return this;
    }

    public List<AbstractConfigListEntry<?>> getEntries() {
        return entries;
    }
}
