/*
 * Drives the mod's Cloth Config screen the way a user would. Each step renders a frame so widgets
 * have positions, then clicks children by index, types into the ball field, or presses, drags and
 * releases rows in the display order editor. After clicking save, the tests check the config, its
 * file, the name caches and that the parent screen is current again. The child indexes and pixel
 * positions depend on the screen layout, so a change in widget order or row geometry breaks these
 * tests.
 */
package com.brarilia.catchindicator.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarilia.catchindicator.client.CatchIndicatorClientConfig;
import com.brarilia.catchindicator.client.CatchIndicatorClientConfig.DisplayElement;
import com.brarilia.catchindicator.client.PokedexRefreshManager;
import com.brarilia.catchindicator.client.PokemonNameCache;
import com.brarilia.catchindicator.client.TestGame;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.DropdownBoxEntry;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatchIndicatorConfigScreenTest {
    /**
     * The parent screen handed to the factory; saving is expected to return to this very instance.
     */
    private static final class_437 MODS = new class_437(class_2561.method_43470("Mods")) {
    };

    @TempDir
    Path dir;
    /**
     * This field is reassigned when a test reopens the screen, so that entry and save act on the
     * new one.
     */
    private ClothConfigScreen screen;

    @BeforeEach
    void setUp() throws Exception {
        TestGame.start(dir);
        TestGame.record(TestGame.EEVEE, PokedexEntryProgress.SEEN);
        // The gender suffix is switched off before the screen is built, so the gender toggle must
        // read false when it opens.
        CatchIndicatorClientConfig.setShowGenderSuffix(false);
        screen = (ClothConfigScreen) new CatchIndicatorModMenu().getModConfigScreenFactory().create(MODS);
        TestGame.CLIENT.method_1507(screen);
    }

    /**
     * The mouse sits at 0,0 with no frame delta. The returned graphics records the drawn items and
     * texts for assertions.
     */
    private static class_332 render() {
        class_332 graphics = new class_332();
        TestGame.CLIENT.field_1755.method_25394(graphics, 0, 0, 0);
        return graphics;
    }

    /** A left click in the widget, after a frame has placed it. */
    private static void click(class_339 widget) {
        render();
        // Clicking one pixel inside the top-left corner lands within the widget whatever its size.
        TestGame.CLIENT.field_1755.method_25402(widget.getX() + 1, widget.getY() + 1, 0);
    }

    private static class_339 child(Object parent, int index) {
        List<?> children = parent instanceof AbstractConfigListEntry<?> entry ? entry.method_25396()
                : ((class_437) parent).method_25396();
        // Both entries and screens are reached by child order, and the cast lets click read
        // positions.
        return (class_339) children.get(index);
    }

    /**
     * Tab 0 is General, 1 is Nameplate and 2 is Appearance, in the order asserted in the first
     * test.
     */
    private AbstractConfigListEntry<?> entry(int tab, int index) {
        click(child(screen, tab));
        return screen.getSelectedCategory().getEntries().get(index);
    }

    private void save() {
        // Child 4 of the screen is the button that saves and closes.
        click(child(screen, 4));
    }

    @Test
    void togglesStartFromTheConfigAndSaveWritesTheFileAndRefreshesNames() throws Exception {
        assertEquals(List.of("General", "Nameplate", "Appearance"),
                screen.getCategories().stream().map(category -> category.getCategoryKey().getString()).toList());
        assertEquals(false, entry(1, 2).getValue(), "gender toggle");
        PokemonEntity eevee = TestGame.spawn(new Pokemon(TestGame.EEVEE), 2);
        // Looking at Eevee builds a clean cache entry, so the dirty check below shows that saving
        // marked it for rebuild.
        TestGame.lookAt(eevee);

        AbstractConfigListEntry<?> reveal = entry(0, 1);
        // The first child of the reveal entry flips its value.
        click(child(reveal, 0));
        save();

        assertTrue(CatchIndicatorClientConfig.revealUnknownNames());
        assertTrue(Files.readString(dir.resolve(CatchIndicatorClientConfig.FILE_NAME)).contains("reveal_unknown_names=true"));
        assertTrue(PokemonNameCache.getOrCreate(eevee, null).isDirty());
        assertSame(MODS, TestGame.CLIENT.field_1755);
    }

    @Test
    void turningTheModOffClearsItsCaches() {
        PokemonEntity eevee = TestGame.spawn(new Pokemon(TestGame.EEVEE), 2);
        TestGame.lookAt(eevee);
        click(child(entry(0, 0), 0));
        save();

        assertFalse(CatchIndicatorClientConfig.isEnabled());
        class_2561 fallback = class_2561.method_43470("plain");
        // While the mod is off, the very fallback object comes back.
        assertSame(fallback, PokemonNameCache.getNameWithoutIndicators(eevee, PokemonNameCache.NameContext.PLAIN, fallback));
        CatchIndicatorClientConfig.setEnabled(true);
        // Turning the mod back on does not make the Pokédex cache ready again on its own.
        assertFalse(PokedexRefreshManager.isCacheReady());
    }

    @Test
    void aTypedBallNameSelectsThatBallAndAnUnknownOneKeepsTheOldStyle() {
        var ball = (DropdownBoxEntry.DefaultSelectionTopCellElement<?>) ((DropdownBoxEntry<?>) entry(2, 0)).getSelectionElement();
        // A name that matches no ball flags a config error, and the field draws the barrier item.
        ball.getTextField().method_1852("Shadow Ball");
        assertTrue(ball.hasConfigError());
        assertTrue(render().items.contains(class_1802.field_8077), "the barrier shows");
        // A recognised ball name maps to the style id ball_dusk_ball and draws that ball's item.
        ball.getTextField().method_1852("Dusk Ball");
        assertTrue(render().items.contains(CatchIndicatorClientConfig.getBallItem("ball_dusk_ball")));
        // Saving while the field holds an unknown name keeps the last valid selection.
        ball.getTextField().method_1852("Shadow Ball");
        save();
        assertEquals("ball_dusk_ball", CatchIndicatorClientConfig.getIconStyle());

        TestGame.CLIENT.method_1507(screen = (ClothConfigScreen) CatchIndicatorConfigScreen.create(MODS));
        ((DropdownBoxEntry.DefaultSelectionTopCellElement<?>) ((DropdownBoxEntry<?>) entry(2, 0)).getSelectionElement())
                .getTextField().method_1852("Moon");
        save();
        assertEquals("ball_dusk_ball", CatchIndicatorClientConfig.getIconStyle());
    }

    @Test
    void theOrderEditorReordersByButtonsAndDragAndDoneHandsTheOrderBack() {
        DisplayOrderEntry row = (DisplayOrderEntry) entry(1, 3);
        // The first child of the order row opens the editor screen.
        click(child(row, 0));
        DisplayOrderEditorScreen editor = (DisplayOrderEditorScreen) TestGame.CLIENT.field_1755;
        // Buttons come in up/down pairs per row, with row i's up at child 2i and its down at 2i+1,
        // then Done at 12 and Cancel at 13. Child 10 is therefore the up button of row 5, Gender.
        click(child(editor, 10)); // Gender up
        render();
        // Rows start at y 116 and are 13 high. Pressing at y 121 grabs row 0, and dragging by 26
        // to y 147 drops it into row 2.
        editor.method_25402(30, 116 + 5, 0); // the handle of the first row, Shiny
        editor.method_25403(30, 116 + 2 * 13 + 5, 0, 0, 26);
        editor.method_25406(30, 116 + 2 * 13 + 5, 0);
        // The preview now ends with the gender followed by the size.
        assertTrue(render().texts.stream().anyMatch(text -> text.endsWith("Bulbasaur ♀\uA033XL")), "the preview follows");
        click(child(editor, 12)); // Done

        assertSame(screen, TestGame.CLIENT.field_1755);
        List<DisplayElement> edited = List.of(DisplayElement.ALPHA, DisplayElement.BALL, DisplayElement.SHINY,
                DisplayElement.NAME, DisplayElement.GENDER, DisplayElement.SIZE);
        assertEquals(edited, row.getValue());
        assertTrue(row.isEdited());

        // Cancel leaves the row's value unchanged even though the first row was moved down.
        click(child(row, 0));
        click(child(TestGame.CLIENT.field_1755, 1)); // first row down
        click(child(TestGame.CLIENT.field_1755, 13)); // Cancel
        assertEquals(edited, row.getValue());
        // Only saving writes the edited order into the config.
        save();
        assertEquals(edited, CatchIndicatorClientConfig.getDisplayOrder());
    }

    @Test
    void theEditorKeepsItsEndsAndRowBoundsAndMovingBackIsNoEdit() {
        DisplayOrderEntry row = (DisplayOrderEntry) entry(1, 3);
        click(child(row, 0));
        DisplayOrderEditorScreen editor = (DisplayOrderEditorScreen) TestGame.CLIENT.field_1755;
        // The end buttons are inactive, so these clicks change nothing, as the final assertion
        // confirms.
        click(child(editor, 0)); // first row up: inactive
        click(child(editor, 11)); // last row down: inactive
        render();
        // y 194 (116 + 6 × 13) is the first pixel below the six rows, so the press is not taken.
        assertFalse(editor.method_25402(30, 116 + 6 * 13, 0), "the list ends before rowTop + 6 rows");
        assertTrue(editor.method_25402(30, 116 + 13, 0));
        // Pressing at y 129 grabs row 1 (Alpha), and a 13-pixel drag moves it to row 2.
        editor.method_25403(30, 116 + 13 * 2, 0, 0, 13); // Alpha down a row
        editor.method_25406(30, 116 + 13 * 2, 0);
        editor.method_25402(30, 116 + 13 * 2, 0);
        // Dragging by -8 from y 142 to y 134 lands within row 1 (y 129–141) and restores the
        // default order. Since that order equals the original, the row reports no edit.
        editor.method_25403(30, 116 + 13 + 5, 0, 0, -8); // and back
        click(child(editor, 12));

        assertEquals(CatchIndicatorClientConfig.DEFAULT_DISPLAY_ORDER, row.getValue());
        assertFalse(row.isEdited());
    }
}
