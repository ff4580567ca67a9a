// Stand-in for Cloth Config's boolean toggle: a Yes/No button that flips the value when clicked.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_6379;

public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    private final boolean defaultValue;
    private final class_4185 button;
    private boolean value;

    public BooleanListEntry(class_2561 name, boolean value, boolean defaultValue, Consumer<Boolean> saveConsumer) {
        super(name, false);
        this.value = value;
        this.defaultValue = defaultValue;
        this.saveCallback = saveConsumer;
        this.button = class_4185.method_46430(class_2561.method_43473(), pressed -> this.value = !this.value).method_46431();
    }

    @Override
    public Boolean getValue() {
        return value;
    }

    @Override
    public Optional<Boolean> getDefaultValue() {
        return Optional.of(defaultValue);
    }

    @Override
    public List<? extends class_6379> narratables() {
        return List.of(button);
    }

    @Override
    public List<? extends class_364> method_25396() {
        return List.of(button);
    }

    @Override
    public void render(class_332 graphics, int index, int y, int x, int entryWidth, int entryHeight,
                       int mouseX, int mouseY, boolean hovered, float delta) {
        graphics.method_51439(class_310.method_1551().field_1772, getFieldName(), x, y + 6, getPreferredTextColor(), true);
        // The button is positioned and enabled but never drawn, so only the coloured Yes/No text
        // shows; Cloth Config draws the button itself with that text as its label.
        button.method_46421(x + entryWidth - 150);
        button.method_46419(y);
        button.field_22763 = isEditable();
        graphics.method_51439(class_310.method_1551().field_1772, class_2561.method_43470(value ? "Yes" : "No"),
                x + entryWidth - 80, y + 6, value ? 0x55FF55 : 0xFF5555, true);
    }
}
