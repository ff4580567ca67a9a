// Stand-in for Cloth Config's screen builder: categories, entries and the saving runnable; build() gives the screen.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public class ConfigBuilder {
    private final List<ConfigCategory> categories = new ArrayList<>();
    private class_437 parent;
    private class_2561 title = class_2561.method_43473();
    private Runnable savingRunnable = () -> {
    };

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(class_437 value) {
        parent = value;
        return this;
    }

    public ConfigBuilder setTitle(class_2561 value) {
        title = value;
        return this;
    }

    /** Looks only: the stand-in draws no confirmation, tabs or background. */
    public ConfigBuilder setDoesConfirmSave(boolean value) {
        return this;
    }

    public ConfigBuilder setShouldTabsSmoothScroll(boolean value) {
        return this;
    }

    public ConfigBuilder setShouldListSmoothScroll(boolean value) {
        return this;
    }

    public ConfigBuilder setAlwaysShowTabs(boolean value) {
        return this;
    }

    public ConfigBuilder setTransparentBackground(boolean value) {
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilder();
    }

    public ConfigCategory getOrCreateCategory(class_2561 name) {
        for (ConfigCategory category : categories) {
            if (category.getCategoryKey().equals(name)) {
                return category;
            }
        }
        ConfigCategory category = new ConfigCategory(name);
        categories.add(category);
        return category;
    }

    public ConfigBuilder setSavingRunnable(Runnable value) {
        savingRunnable = value;
        return this;
    }

    /**
     * Builds even with no categories, where Cloth Config refuses; such a screen then fails on its
     * first draw, because getSelectedCategory reads index 0 of an empty list.
     */
    public class_437 build() {
        return new ClothConfigScreen(parent, title, categories, savingRunnable);
    }
}
