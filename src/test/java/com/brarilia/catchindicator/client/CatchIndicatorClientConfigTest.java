/*
 * Checks the config file round trip and its rules. A missing file is written with defaults,
 * invalid or empty values fall back and the file is rewritten, and retired keys are dropped while
 * unknown lines are kept. It also covers migrating old default display orders and how the
 * display-order and ball-style setters normalise their input. Each test launches the game and
 * loads from a fresh temp directory, so loads and saves touch only that file.
 */
package com.brarilia.catchindicator.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarilia.catchindicator.client.CatchIndicatorClientConfig.DisplayElement;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1802;
import net.minecraft.class_2960;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatchIndicatorClientConfigTest {
    @TempDir
    Path dir;
    private Path file;

    @BeforeEach
    void setUp() throws Exception {
        TestGame.launch();
        file = dir.resolve(CatchIndicatorClientConfig.FILE_NAME);
    }

    /**
     * Writes the lines with a trailing newline, loads from dir and returns the file afterwards.
     * This is how the tests see what load rewrote.
     */
    private String load(String... lines) throws IOException {
        Files.writeString(file, String.join("\n", lines) + "\n");
        CatchIndicatorClientConfig.load(dir);
        return Files.readString(file);
    }

    @Test
    void missingFileIsWrittenWithDefaultsAndSavedValuesReadBack() throws IOException {
        CatchIndicatorClientConfig.load(dir);
        assertTrue(Files.readString(file).contains("caught_icon_style=style_1"));

        // Values are changed and saved, then showSizeSuffix is set back to false before reloading.
        // Reading true afterwards therefore proves the value came from the file.
        CatchIndicatorClientConfig.setShowSizeSuffix(true);
        // Mixed case and a trailing space are stored as ball_dusk_ball.
        CatchIndicatorClientConfig.setIconStyle("Ball_Dusk_Ball ");
        CatchIndicatorClientConfig.setDisplayOrder(List.of(DisplayElement.NAME, DisplayElement.BALL));
        CatchIndicatorClientConfig.save();
        CatchIndicatorClientConfig.setShowSizeSuffix(false);
        CatchIndicatorClientConfig.load(dir);

        assertTrue(CatchIndicatorClientConfig.showSizeSuffix());
        assertEquals("ball_dusk_ball", CatchIndicatorClientConfig.getIconStyle());
        // The two given elements come first, and the other four follow in default order.
        assertEquals(List.of(DisplayElement.NAME, DisplayElement.BALL, DisplayElement.SHINY, DisplayElement.ALPHA,
                DisplayElement.SIZE, DisplayElement.GENDER), CatchIndicatorClientConfig.getDisplayOrder());
    }

    @Test
    void invalidValuesFallBackAndTheFileIsRewritten() throws IOException {
        // Each line is bad in a different way: not a boolean, padded upper case, an unsupported
        // style, a position below 1, a non-number and an empty value.
        String written = load("enabled=maybe", "reveal_unknown_names= TRUE ", "caught_icon_style=style_9",
                "display_order_size=0", "display_order_gender=x", "show_gender_suffix=");

        assertTrue(CatchIndicatorClientConfig.isEnabled());
        assertTrue(CatchIndicatorClientConfig.revealUnknownNames());
        assertTrue(CatchIndicatorClientConfig.showGenderSuffix(), "an empty value counts as absent");
        assertEquals("style_1", CatchIndicatorClientConfig.getIconStyle());
        assertEquals(CatchIndicatorClientConfig.DEFAULT_DISPLAY_ORDER, CatchIndicatorClientConfig.getDisplayOrder());
        // The rewritten file holds the fallback values, with size at 5 as in the default order.
        assertTrue(written.contains("enabled=true") && written.contains("caught_icon_style=style_1")
                && written.contains("display_order_size=5"));
    }

    @Test
    void retiredKeysAreDroppedAndUnknownLinesKept() throws IOException {
        // The unknown key appears twice, to check that duplicates are not merged. Special and ball
        // share position 7, and special is a retired key.
        String written = load("show_alpha_suffix=true", "nameplate_max_distance=8", "my_key = 1", "my_key = 1",
                "display_order_special=7", "display_order_ball=7");

        assertFalse(written.contains("show_alpha_suffix") || written.contains("nameplate_max_distance")
                || written.contains("display_order_special"));
        assertEquals(2, written.split("my_key = 1", -1).length - 1, "each copy of an unknown line is kept");
        // Ball at index 5 means it sorts after every other element, and the rewrite renumbers it
        // to 6.
        assertEquals(DisplayElement.BALL, CatchIndicatorClientConfig.getDisplayOrder().get(5),
                "a seven-element layout may put an element at 7; it sorts last");
        assertTrue(written.contains("display_order_ball=6"));
    }

    @Test
    void oldDefaultLayoutsMoveToTheNewDefaultButACustomLayoutStays() throws IOException {
        // These positions spell the old default layout: shiny, alpha, ball, name, gender, size.
        // Loading it migrates to DEFAULT_DISPLAY_ORDER, in which size is 5 and gender is 6.
        String[] legacy = {"display_order_shiny=1", "display_order_alpha=2", "display_order_ball=3",
                "display_order_name=4", "display_order_gender=5", "display_order_size=6"};
        String written = load(legacy);
        assertEquals(CatchIndicatorClientConfig.DEFAULT_DISPLAY_ORDER, CatchIndicatorClientConfig.getDisplayOrder());
        assertTrue(written.contains("display_order_size=5") && written.contains("display_order_gender=6"));

        // A second old layout, ball, name, alpha, shiny, size, gender, also migrates. Swapping
        // shiny and alpha gives a custom layout that is kept with ball first.
        load("display_order_ball=1", "display_order_name=2", "display_order_alpha=3", "display_order_shiny=4",
                "display_order_size=5", "display_order_gender=6");
        assertEquals(CatchIndicatorClientConfig.DEFAULT_DISPLAY_ORDER, CatchIndicatorClientConfig.getDisplayOrder());
        load("display_order_ball=1", "display_order_name=2", "display_order_shiny=3", "display_order_alpha=4",
                "display_order_size=5", "display_order_gender=6");
        assertEquals(DisplayElement.BALL, CatchIndicatorClientConfig.getDisplayOrder().get(0));

        // Dropping legacy[2] leaves ball without a position. Gender at index 4 shows that the
        // order is kept as given rather than migrated, since migration would put gender last.
        load(legacy[0], legacy[1], legacy[3], legacy[4], legacy[5]);
        assertEquals(DisplayElement.GENDER, CatchIndicatorClientConfig.getDisplayOrder().get(4),
                "an incomplete old layout is kept as it is");
    }

    @Test
    void displayOrderSettersClampAndFillIn() {
        CatchIndicatorClientConfig.load(dir);
        // Position 0 is clamped to 1, so gender ties with shiny. Ties go by default order, which
        // keeps shiny first and puts gender second.
        CatchIndicatorClientConfig.setDisplayOrderPosition(DisplayElement.GENDER, 0);
        assertEquals(DisplayElement.GENDER, CatchIndicatorClientConfig.getDisplayOrder().get(1), "0 becomes 1; ties go by default order");

        // Arrays.asList is used because List.of rejects null. The null and the repeated SIZE are
        // dropped, and the five missing elements follow in default order.
        CatchIndicatorClientConfig.setDisplayOrder(Arrays.asList(DisplayElement.SIZE, null, DisplayElement.SIZE));
        assertEquals(List.of(DisplayElement.SIZE, DisplayElement.SHINY, DisplayElement.ALPHA, DisplayElement.BALL,
                DisplayElement.NAME, DisplayElement.GENDER), CatchIndicatorClientConfig.getDisplayOrder());
    }

    @Test
    void ballStylesMapToItemsNamesAndCaughtBalls() {
        CatchIndicatorClientConfig.load(dir);
        // The lookups from name to item and from item to name round-trip on a name with an
        // accented letter.
        assertEquals("Ancient Poké Ball", CatchIndicatorClientConfig.getEnglishBallName(
                CatchIndicatorClientConfig.getBallItemByEnglishName("Ancient Poké Ball")));
        assertNull(CatchIndicatorClientConfig.getBallItemByEnglishName("dusk ball"), "names match exactly");
        assertEquals(48, CatchIndicatorClientConfig.getSupportedBallItems().size());
        // Only caught balls in the cobblemon namespace map to a style; the same path under another
        // namespace gives null.
        assertEquals("style_6", CatchIndicatorClientConfig.getStyleForCaughtBall(class_2960.method_60654("cobblemon:master_ball")));
        assertNull(CatchIndicatorClientConfig.getStyleForCaughtBall(class_2960.method_60654("other:dusk_ball")));
        assertEquals('\uA016', CatchIndicatorClientConfig.getCaughtIconGlyph("ball_dusk_ball"));

        CatchIndicatorClientConfig.setIconStyleByBallItem(class_1802.field_8077);
        assertEquals("style_1", CatchIndicatorClientConfig.getIconStyle(), "an item that is no ball changes nothing");
        // Dusk ball is set first, so falling to style_1 proves that an unsupported value resets to
        // the default instead of keeping the previous style.
        CatchIndicatorClientConfig.setIconStyle("ball_dusk_ball");
        CatchIndicatorClientConfig.setIconStyle("nonsense");
        assertEquals("style_1", CatchIndicatorClientConfig.getIconStyle(), "an unsupported style resets to the default");
    }
}
