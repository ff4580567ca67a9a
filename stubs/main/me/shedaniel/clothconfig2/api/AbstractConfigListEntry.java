// Stand-in for Cloth Config's config entry: a labelled row of the config screen whose value is saved through its consumer.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_6379;

public abstract class AbstractConfigListEntry<T> implements class_364 {
    private final class_2561 fieldName;
    private boolean requiresRestart;
    private class_437 configScreen;
    protected Consumer<T> saveCallback;

    protected AbstractConfigListEntry(class_2561 fieldName, boolean requiresRestart) {
        this.fieldName = fieldName;
        this.requiresRestart = requiresRestart;
    }

    public abstract T getValue();

    public abstract Optional<T> getDefaultValue();

    public abstract List<? extends class_6379> narratables();

    public abstract List<? extends class_364> method_25396();

    public abstract void render(class_332 graphics, int index, int y, int x, int entryWidth, int entryHeight,
                                int mouseX, int mouseY, boolean hovered, float delta);

    public class_2561 getFieldName() {
        return fieldName;
    }

    public void setRequiresRestart(boolean value) {
        requiresRestart = value;
    }

    /** Entries of the stand-in screen are always editable. */
    public boolean isEditable() {
        return true;
    }

    /**
     * Always false in this stub, whereas Cloth Config reports an entry as edited once its value
     * differs from the one it opened with.
     */
    public boolean isEdited() {
        return false;
    }

    /**
     * Fixed white here, whereas Cloth Config turns the text red while the entry has a config
     * error.
     */
    public int getPreferredTextColor() {
        return 0xFFFFFF;
    }

    public int getItemHeight() {
        return 24;
    }

    public class_437 getConfigScreen() {
        return configScreen;
    }

    public void setScreen(class_437 screen) {
        configScreen = screen;
    }

    public void save() {
        if (saveCallback != null) {
            saveCallback.accept(getValue());
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : method_25396()) {
            if (child.method_25402(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }
}
