/*
 * A custom Cloth Config list entry for the nameplate display order, shown as a label with a button
 * that opens DisplayOrderEditorScreen. The entry keeps the order it started with and the current
 * order. Applying in the editor replaces the current order, which marks the entry as edited when
 * it differs from the starting order. When the screen is saved, the current order reaches the save
 * consumer through the inherited saveCallback.
 */
package com.brarilia.catchindicator.client.gui;

import com.brarilia.catchindicator.client.CatchIndicatorClientConfig;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

/**
 * A config row whose button opens a whole-screen editor for the nameplate display order.
 */
final class DisplayOrderEntry extends AbstractConfigListEntry<List<CatchIndicatorClientConfig.DisplayElement>> {

    private static final int EDIT_BUTTON_WIDTH = 110;
    private final List<CatchIndicatorClientConfig.DisplayElement> originalValue;
    private final net.minecraft.class_4185 editButton;
    private List<CatchIndicatorClientConfig.DisplayElement> value;

    DisplayOrderEntry(List<CatchIndicatorClientConfig.DisplayElement> initialValue,
                      Consumer<List<CatchIndicatorClientConfig.DisplayElement>> saveConsumer) {
        super(net.minecraft.class_2561.method_43471("catchindicator.config.display_order.entry"), false);
        // Both lists are immutable copies, so nothing outside can change them after the entry
        // compares them in isEdited.
        this.originalValue = List.copyOf(initialValue);
        this.value = this.originalValue;
        // The inherited save callback receives the current order when the config screen saves this
        // entry.
        this.saveCallback = saveConsumer;
        setRequiresRestart(false);
        // The editor gets the current order, not the original, so repeated edits build on each
        // other. Its callback is setValue, which runs only when Done is pressed there.
        this.editButton = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43471(
                        "catchindicator.config.display_order.button"),
                        button -> net.minecraft.class_310.method_1551().method_1507(
                                new DisplayOrderEditorScreen(getConfigScreen(), this.value, this::setValue)))
                .method_46434(0, 0, EDIT_BUTTON_WIDTH, 20)
                .method_46431();
    }

    @Override
    public List<CatchIndicatorClientConfig.DisplayElement> getValue() {
        return this.value;
    }

    @Override
    public Optional<List<CatchIndicatorClientConfig.DisplayElement>> getDefaultValue() {
        return Optional.of(CatchIndicatorClientConfig.DEFAULT_DISPLAY_ORDER);
    }

    /**
     * Detects a changed order even when the inherited check does not, so the screen can offer to
     * save.
     */
    @Override
    public boolean isEdited() {
        return super.isEdited() || !this.originalValue.equals(this.value);
    }

    @Override
    public int getItemHeight() {
        return 28;
    }

    @Override
    public List<? extends net.minecraft.class_6379> narratables() {
        return List.of(this.editButton);
    }

    @Override
    public List<? extends net.minecraft.class_364> method_25396() {
        return List.of(this.editButton);
    }

    /**
     * The button is right-aligned 4 px from the edge and vertically centred. Its width is
     * entryWidth - 24, clamped to 20 to 110 px, so a 100 px entry gets a 76 px button. It is only
     * enabled while the entry is editable.
     */
    @Override
    public void render(net.minecraft.class_332 graphics, int index, int y, int x, int entryWidth,
                       int entryHeight, int mouseX, int mouseY, boolean hovered, float delta) {
        int labelY = y + (entryHeight - 9) / 2;
        int buttonWidth = Math.min(EDIT_BUTTON_WIDTH, Math.max(20, entryWidth - 24));
        this.editButton.method_25358(buttonWidth);
        this.editButton.method_46421(x + entryWidth - buttonWidth - 4);
        this.editButton.method_46419(y + (entryHeight - this.editButton.method_25364()) / 2);
        this.editButton.field_22763 = isEditable();
        this.editButton.method_25394(graphics, mouseX, mouseY, delta);

        // Draw the label above the previously rendered widgets.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_22904(0.0, 0.0, 100.0);
        graphics.method_51439(net.minecraft.class_310.method_1551().field_1772, getFieldName(),
                x + 8, labelY, getPreferredTextColor(), false);
        graphics.method_51448().method_22909();
    }

    /**
     * Copies the incoming list so this entry owns an immutable order.
     */
    private void setValue(List<CatchIndicatorClientConfig.DisplayElement> newValue) {
        this.value = List.copyOf(newValue);
    }
}
