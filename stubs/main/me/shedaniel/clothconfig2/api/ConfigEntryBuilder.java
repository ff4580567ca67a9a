// Stand-in for Cloth Config's entry builder: boolean toggles and dropdown menus.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import me.shedaniel.clothconfig2.gui.entries.DropdownBoxEntry;
import net.minecraft.class_2561;

public class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    public BooleanToggleBuilder startBooleanToggle(class_2561 name, boolean value) {
        return new BooleanToggleBuilder(name, value);
    }

    public <T> DropdownMenuBuilder<T> startDropdownMenu(class_2561 name, DropdownBoxEntry.SelectionTopCellElement<T> topCell,
                                                        DropdownBoxEntry.SelectionCellCreator<T> cellCreator) {
        return new DropdownMenuBuilder<>(name, topCell, cellCreator);
    }

    public static final class BooleanToggleBuilder {
        private final class_2561 name;
        private final boolean value;
        /**
         * Left unset, the default reads as false and getDefaultValue reports it, whereas Cloth
         * Config gives no default value at all.
         */
        private boolean defaultValue;
        private Consumer<Boolean> saveConsumer;

        private BooleanToggleBuilder(class_2561 name, boolean value) {
            this.name = name;
            this.value = value;
        }

        public BooleanToggleBuilder setDefaultValue(boolean value) {
            defaultValue = value;
            return this;
        }

        /**
         * The tooltip is dropped here, whereas Cloth Config shows it when the row is hovered.
         */
        public BooleanToggleBuilder setTooltip(class_2561... tooltip) {
            return this;
        }

        public BooleanToggleBuilder setSaveConsumer(Consumer<Boolean> value) {
            saveConsumer = value;
            return this;
        }

        public BooleanListEntry build() {
            return new BooleanListEntry(name, value, defaultValue, saveConsumer);
        }
    }

    public static final class DropdownMenuBuilder<T> {
        private final class_2561 name;
        private final DropdownBoxEntry.SelectionTopCellElement<T> topCell;
        private final DropdownBoxEntry.SelectionCellCreator<T> cellCreator;
        private final List<T> selections = new ArrayList<>();
        private T defaultValue;
        private Consumer<T> saveConsumer;

        private DropdownMenuBuilder(class_2561 name, DropdownBoxEntry.SelectionTopCellElement<T> topCell,
                                    DropdownBoxEntry.SelectionCellCreator<T> cellCreator) {
            this.name = name;
            this.topCell = topCell;
            this.cellCreator = cellCreator;
        }

        public DropdownMenuBuilder<T> setSelections(Iterable<T> value) {
            value.forEach(selections::add);
            return this;
        }

        public DropdownMenuBuilder<T> setDefaultValue(T value) {
            defaultValue = value;
            return this;
        }

        /** Typing is always allowed in the stand-in's dropdown. */
        public DropdownMenuBuilder<T> setSuggestionMode(boolean value) {
            return this;
        }

        /**
         * The tooltip is dropped here too, unlike Cloth Config.
         */
        public DropdownMenuBuilder<T> setTooltip(class_2561... tooltip) {
            return this;
        }

        public DropdownMenuBuilder<T> setSaveConsumer(Consumer<T> value) {
            saveConsumer = value;
            return this;
        }

        public DropdownBoxEntry<T> build() {
            return new DropdownBoxEntry<>(name, topCell, cellCreator, selections, defaultValue, saveConsumer);
        }
    }
}
