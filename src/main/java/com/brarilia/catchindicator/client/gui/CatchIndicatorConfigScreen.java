/*
 * Builds the mod's client settings screen with the Cloth Config builder and returns it for display
 * over a given parent screen. The screen has three categories, each filled by its own helper, and
 * every entry starts from the value currently in CatchIndicatorClientConfig and writes back
 * through a setter when saved. A saving runnable then persists the config and pushes the
 * reveal-unknown-names setting into PokemonNameCache, marking its entries dirty. The ball-style
 * dropdown uses three nested classes that draw the typed name with an item preview and draw each
 * list row with its item icon. The display order row hands off to DisplayOrderEntry.
 */
package com.brarilia.catchindicator.client.gui;

import com.brarilia.catchindicator.client.CatchIndicatorClientConfig;
import com.brarilia.catchindicator.client.PokemonNameCache;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.entries.DropdownBoxEntry;

public final class CatchIndicatorConfigScreen {

    private CatchIndicatorConfigScreen() {
    }

    /**
     * Call order matters: the builder is configured, then categories and entries are added, then
     * the saving runnable is set, and only then is build called. Tabs appear in the order the
     * three helpers add their categories. The returned screen goes back to the given parent when
     * closed.
     */
    public static net.minecraft.class_437 create(net.minecraft.class_437 parent) {
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(net.minecraft.class_2561.method_43471("catchindicator.config.title"))
                .setDoesConfirmSave(true)
                .setShouldTabsSmoothScroll(true)
                .setShouldListSmoothScroll(true)
                .setAlwaysShowTabs(false)
                .setTransparentBackground(false);

        ConfigEntryBuilder entries = builder.entryBuilder();

        addGeneralCategory(builder, entries);
        addNameplateCategory(builder, entries);
        addAppearanceCategory(builder, entries);

        // The runnable reads revealUnknownNames back from the config instead of from an entry, so
        // it relies on the entry save consumers having already stored the new values. After the
        // setting is applied, every cache entry is marked dirty, so names already computed are
        // rebuilt under the new settings.
        builder.setSavingRunnable(() -> {
            CatchIndicatorClientConfig.save();
            PokemonNameCache.applyRevealUnknownNamesSetting(CatchIndicatorClientConfig.revealUnknownNames());
            PokemonNameCache.markAllDirty();
        });

        return builder.build();
    }

    private static void addGeneralCategory(ConfigBuilder builder, ConfigEntryBuilder entries) {
        ConfigCategory general = builder.getOrCreateCategory(
                net.minecraft.class_2561.method_43471("catchindicator.config.category.general"));
        general.setDescription(new net.minecraft.class_2561[]{
                net.minecraft.class_2561.method_43471("catchindicator.config.category.general.description")
        });

        // Each toggle starts from the stored value and resets to its DEFAULT_ constant. Its save
        // consumer is a setter on CatchIndicatorClientConfig, which only receives a value when the
        // screen is saved.
        general.addEntry(entries.startBooleanToggle(
                        net.minecraft.class_2561.method_43471("catchindicator.config.enabled.entry"),
                        CatchIndicatorClientConfig.isEnabled())
                .setDefaultValue(CatchIndicatorClientConfig.DEFAULT_ENABLED)
                .setTooltip(net.minecraft.class_2561.method_43471("catchindicator.config.enabled.tooltip"))
                .setSaveConsumer(CatchIndicatorClientConfig::setEnabled)
                .build());

        general.addEntry(entries.startBooleanToggle(
                        net.minecraft.class_2561.method_43471("catchindicator.config.reveal_unknown_names.entry"),
                        CatchIndicatorClientConfig.revealUnknownNames())
                .setDefaultValue(CatchIndicatorClientConfig.DEFAULT_REVEAL_UNKNOWN_NAMES)
                .setTooltip(net.minecraft.class_2561.method_43471("catchindicator.config.reveal_unknown_names.tooltip"))
                .setSaveConsumer(CatchIndicatorClientConfig::setRevealUnknownNames)
                .build());

        general.addEntry(entries.startBooleanToggle(
                        net.minecraft.class_2561.method_43471("catchindicator.config.discovery_popups.entry"),
                        CatchIndicatorClientConfig.discoveryPopups())
                .setDefaultValue(CatchIndicatorClientConfig.DEFAULT_DISCOVERY_POPUPS)
                .setTooltip(net.minecraft.class_2561.method_43471("catchindicator.config.discovery_popups.tooltip"))
                .setSaveConsumer(CatchIndicatorClientConfig::setDiscoveryPopups)
                .build());
    }

    private static void addNameplateCategory(ConfigBuilder builder, ConfigEntryBuilder entries) {
        ConfigCategory nameplate = builder.getOrCreateCategory(
                net.minecraft.class_2561.method_43471("catchindicator.config.category.nameplate"));
        nameplate.setDescription(new net.minecraft.class_2561[]{
                net.minecraft.class_2561.method_43471("catchindicator.config.category.nameplate.description")
        });

        nameplate.addEntry(entries.startBooleanToggle(
                        net.minecraft.class_2561.method_43471("catchindicator.config.show_shiny_suffix.entry"),
                        CatchIndicatorClientConfig.showShinySuffix())
                .setDefaultValue(CatchIndicatorClientConfig.DEFAULT_SHOW_SHINY_SUFFIX)
                .setTooltip(net.minecraft.class_2561.method_43471("catchindicator.config.show_shiny_suffix.tooltip"))
                .setSaveConsumer(CatchIndicatorClientConfig::setShowShinySuffix)
                .build());

        nameplate.addEntry(entries.startBooleanToggle(
                        net.minecraft.class_2561.method_43471("catchindicator.config.show_size_suffix.entry"),
                        CatchIndicatorClientConfig.showSizeSuffix())
                .setDefaultValue(CatchIndicatorClientConfig.DEFAULT_SHOW_SIZE_SUFFIX)
                .setTooltip(net.minecraft.class_2561.method_43471("catchindicator.config.show_size_suffix.tooltip"))
                .setSaveConsumer(CatchIndicatorClientConfig::setShowSizeSuffix)
                .build());

        nameplate.addEntry(entries.startBooleanToggle(
                        net.minecraft.class_2561.method_43471("catchindicator.config.show_gender_suffix.entry"),
                        CatchIndicatorClientConfig.showGenderSuffix())
                .setDefaultValue(CatchIndicatorClientConfig.DEFAULT_SHOW_GENDER_SUFFIX)
                .setTooltip(net.minecraft.class_2561.method_43471("catchindicator.config.show_gender_suffix.tooltip"))
                .setSaveConsumer(CatchIndicatorClientConfig::setShowGenderSuffix)
                .build());

        // The display order has no stock Cloth Config entry type, so DisplayOrderEntry supplies
        // one. It receives the current order and the setter that stores the edited order on save.
        nameplate.addEntry(new DisplayOrderEntry(
                CatchIndicatorClientConfig.getDisplayOrder(),
                CatchIndicatorClientConfig::setDisplayOrder));
    }

    private static void addAppearanceCategory(ConfigBuilder builder, ConfigEntryBuilder entries) {
        ConfigCategory appearance = builder.getOrCreateCategory(
                net.minecraft.class_2561.method_43471("catchindicator.config.category.appearance"));
        appearance.setDescription(new net.minecraft.class_2561[]{
                net.minecraft.class_2561.method_43471("catchindicator.config.category.appearance.description")
        });

        // The dropdown works with item values, so the stored icon style is turned into its ball
        // item to get the starting selection.
        net.minecraft.class_1792 selectedBall = CatchIndicatorClientConfig.getBallItem(
                CatchIndicatorClientConfig.getIconStyle());

        // Suggestion mode lets the user type a ball name freely. BallSelectionTopCellElement maps
        // the typed text to an item, and text that does not match shows the barrier preview. The
        // default is the item for DEFAULT_STYLE.
        appearance.addEntry(entries.startDropdownMenu(
                        net.minecraft.class_2561.method_43471("catchindicator.config.caught_icon_style.entry"),
                        new BallSelectionTopCellElement(selectedBall),
                        new BallItemSelectionCellCreator())
                .setSelections(CatchIndicatorClientConfig.getSupportedBallItems())
                .setDefaultValue(CatchIndicatorClientConfig.getBallItem(CatchIndicatorClientConfig.DEFAULT_STYLE))
                .setSuggestionMode(true)
                .setTooltip(net.minecraft.class_2561.method_43471("catchindicator.config.caught_icon_style.tooltip"))
                .setSaveConsumer(CatchIndicatorClientConfig::setIconStyleByBallItem)
                .build());

        appearance.addEntry(entries.startBooleanToggle(
                        net.minecraft.class_2561.method_43471("catchindicator.config.use_party_caught_ball.entry"),
                        CatchIndicatorClientConfig.usePartyCaughtBall())
                .setDefaultValue(CatchIndicatorClientConfig.DEFAULT_USE_PARTY_CAUGHT_BALL)
                .setTooltip(net.minecraft.class_2561.method_43471("catchindicator.config.use_party_caught_ball.tooltip"))
                .setSaveConsumer(CatchIndicatorClientConfig::setUsePartyCaughtBall)
                .build());
    }

    /**
     * Top cell of the ball dropdown. Typed text becomes an item through getBallItemByEnglishName,
     * and an item becomes display text through its English ball name, so the field and the list
     * show the same names.
     */
    private static final class BallSelectionTopCellElement
            extends DropdownBoxEntry.DefaultSelectionTopCellElement<net.minecraft.class_1792> {

        private BallSelectionTopCellElement(net.minecraft.class_1792 selectedBall) {
            super(selectedBall,
                    CatchIndicatorClientConfig::getBallItemByEnglishName,
                    item -> net.minecraft.class_2561.method_43470(
                            CatchIndicatorClientConfig.getEnglishBallName(item)));
        }

        /**
         * Replaces the inherited drawing so an item preview fits beside the text field. The field
         * starts 4 px in and 6 px down, and its width is the cell width minus 24. The icon goes at
         * x + width - 18, so in a 150 px cell the field covers x+4 to x+130 and the icon starts at
         * x+132.
         */
        @Override
        public void render(net.minecraft.class_332 graphics, int mouseX, int mouseY, int x, int y,
                           int width, int height, float delta) {
            textFieldWidget.method_46421(x + 4);
            textFieldWidget.method_46419(y + 6);
            textFieldWidget.method_25358(width - 24);
            // The field stops accepting input whenever the parent entry is not editable.
            textFieldWidget.method_1888(getParent().isEditable());
            textFieldWidget.method_1868(getPreferredTextColor());
            textFieldWidget.method_25394(graphics, mouseX, mouseY, delta);

            // Show a barrier icon while the typed name doesn't match a ball
            net.minecraft.class_1792 preview = hasConfigError() ? net.minecraft.class_1802.field_8077 : getValue();
            graphics.method_51427(new net.minecraft.class_1799(preview), x + width - 18, y + 2);
        }
    }

    /**
     * Size rules for the dropdown list. With 20 px cells and a 140 px cap, at most seven rows show
     * at once before the list has to scroll.
     */
    private static final class BallItemSelectionCellCreator
            extends DropdownBoxEntry.SelectionCellCreator<net.minecraft.class_1792> {

        @Override
        public DropdownBoxEntry.SelectionCellElement<net.minecraft.class_1792> create(
                net.minecraft.class_1792 item) {
            return new BallItemSelectionCell(item);
        }

        @Override
        public int getCellHeight() {
            return 20;
        }

        @Override
        public int getDropBoxMaxHeight() {
            return 140;
        }

        @Override
        public int getCellWidth() {
            return 146;
        }
    }

    /**
     * List row for a single ball item, labelled with the English ball name of the item it holds.
     */
    private static final class BallItemSelectionCell
            extends DropdownBoxEntry.DefaultSelectionCellElement<net.minecraft.class_1792> {

        private BallItemSelectionCell(net.minecraft.class_1792 item) {
            super(item, selected -> net.minecraft.class_2561.method_43470(
                    CatchIndicatorClientConfig.getEnglishBallName(selected)));
        }

        /**
         * Replaces the inherited drawing so each row shows the item icon at x+2 and the name at
         * x+24.
         */
        @Override
        public void render(net.minecraft.class_332 graphics, int mouseX, int mouseY, int x, int y,
                           int width, int height, float delta) {
            // Setting the rendering flag and the inherited bounds fields first keeps them in step
            // with this frame's layout, because this drawing replaces the inherited render.
            rendering = true;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;

            // The hover test includes all four edges. The highlight is inset by 1 px on each side
            // so it stays inside the row.
            boolean hovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
            if (hovered) {
                graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF191919);
            }

            graphics.method_51427(new net.minecraft.class_1799(r), x + 2, y + 2);
            // The label is centred vertically by (height - 9) / 2, which puts it at y + 5 in a 20
            // px cell. It is white while hovered and grey otherwise.
            graphics.method_51439(net.minecraft.class_310.method_1551().field_1772,
                    toTextFunction.apply(r),
                    x + 24,
                    y + (height - 9) / 2,
                    hovered ? 0xFFFFFF : 0x888888,
                    false);
        }
    }
}
