// Stand-in for Cloth Config's dropdown entry: a text field whose typed text picks the value, and one cell per selection.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_6379;

public class DropdownBoxEntry<T> extends AbstractConfigListEntry<T> {
    private final SelectionTopCellElement<T> selectionElement;
    private final List<SelectionCellElement<T>> cells = new ArrayList<>();
    private final T defaultValue;

    public DropdownBoxEntry(class_2561 name, SelectionTopCellElement<T> selectionElement, SelectionCellCreator<T> cellCreator,
                            List<T> selections, T defaultValue, Consumer<T> saveConsumer) {
        super(name, false);
        this.selectionElement = selectionElement;
        this.defaultValue = defaultValue;
        this.saveCallback = saveConsumer;
        selectionElement.parent = this;
        // These cells are built but never drawn or clicked in this stub, whereas Cloth Config
        // opens them as a list under the field and takes the clicked one as the value.
        selections.forEach(selection -> cells.add(cellCreator.create(selection)));
    }

    public SelectionTopCellElement<T> getSelectionElement() {
        return selectionElement;
    }

    @Override
    public T getValue() {
        return selectionElement.getValue();
    }

    @Override
    public Optional<T> getDefaultValue() {
        return Optional.ofNullable(defaultValue);
    }

    @Override
    public List<? extends class_6379> narratables() {
        return List.of();
    }

    @Override
    public List<? extends class_364> method_25396() {
        return List.of(selectionElement);
    }

    @Override
    public void render(class_332 graphics, int index, int y, int x, int entryWidth, int entryHeight,
                       int mouseX, int mouseY, boolean hovered, float delta) {
        graphics.method_51439(class_310.method_1551().field_1772, getFieldName(), x, y + 6, getPreferredTextColor(), true);
        selectionElement.render(graphics, mouseX, mouseY, x + entryWidth - 150, y, 150, 20, delta);
    }

    public abstract static class SelectionTopCellElement<R> implements class_364 {
        private DropdownBoxEntry<R> parent;

        public abstract R getValue();

        public abstract boolean hasConfigError();

        public abstract void render(class_332 graphics, int mouseX, int mouseY, int x, int y, int width, int height, float delta);

        public DropdownBoxEntry<R> getParent() {
            return parent;
        }

        public int getPreferredTextColor() {
            return hasConfigError() ? 0xFF5555 : parent.getPreferredTextColor();
        }
    }

    /** Typed text maps to a value through toObjectFunction; while it maps to nothing the last value stays. */
    public static class DefaultSelectionTopCellElement<R> extends SelectionTopCellElement<R> {
        /**
         * No mouse or key event reaches this field in this stub, since the element forwards none,
         * so its text changes only through code such as getTextField(); in Cloth Config the field
         * takes clicks and typing.
         */
        protected final class_342 textFieldWidget = new class_342(0, 0, 150, 18);
        protected final Function<String, R> toObjectFunction;
        protected final Function<R, class_2561> toTextFunction;
        protected R value;

        public DefaultSelectionTopCellElement(R value, Function<String, R> toObjectFunction, Function<R, class_2561> toTextFunction) {
            this.value = value;
            this.toObjectFunction = toObjectFunction;
            this.toTextFunction = toTextFunction;
            textFieldWidget.method_1852(toTextFunction.apply(value).getString());
        }

        public class_342 getTextField() {
            return textFieldWidget;
        }

        @Override
        public R getValue() {
            R typed = toObjectFunction.apply(textFieldWidget.method_1882());
            if (typed != null) {
                value = typed;
            }
            return value;
        }

        @Override
        public boolean hasConfigError() {
            return toObjectFunction.apply(textFieldWidget.method_1882()) == null;
        }

        @Override
        public void render(class_332 graphics, int mouseX, int mouseY, int x, int y, int width, int height, float delta) {
            textFieldWidget.method_46421(x + 4);
            textFieldWidget.method_46419(y + 6);
            textFieldWidget.method_25394(graphics, mouseX, mouseY, delta);
        }
    }

    public abstract static class SelectionCellCreator<R> {
        public abstract SelectionCellElement<R> create(R selection);

        public abstract int getCellHeight();

        public abstract int getDropBoxMaxHeight();

        public int getCellWidth() {
            return 132;
        }
    }

    public abstract static class SelectionCellElement<R> {
        public abstract void render(class_332 graphics, int mouseX, int mouseY, int x, int y, int width, int height, float delta);
    }

    public static class DefaultSelectionCellElement<R> extends SelectionCellElement<R> {
        protected final R r;
        protected final Function<R, class_2561> toTextFunction;
        protected boolean rendering;
        protected int x;
        protected int y;
        protected int width;
        protected int height;

        public DefaultSelectionCellElement(R r, Function<R, class_2561> toTextFunction) {
            this.r = r;
            this.toTextFunction = toTextFunction;
        }

        @Override
        public void render(class_332 graphics, int mouseX, int mouseY, int x, int y, int width, int height, float delta) {
            rendering = true;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            // Only the label is drawn here; Cloth Config also highlights the hovered cell and, on
            // a click, puts that selection into the text field.
            graphics.method_51439(class_310.method_1551().field_1772, toTextFunction.apply(r), x + 6, y + 3, 0xFFFFFF, false);
        }
    }
}
