/*
 * Checks discovery popups, from a Pokedex change to what the player sees. The first sync is a
 * baseline, and a later new species or form becomes one toast, in FancyToasts when it accepts one
 * and in the game's own toast list otherwise. A filtered FancyToasts type shows nothing, and
 * bursts over a limit are dropped. Each test starts with Pikachu owned and popups on, and some
 * swap the popup sinks to record ids instead of showing toasts.
 */
package com.brarilia.catchindicator.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bivrik.fancytoasts.FancyToasts;
import net.bivrik.fancytoasts.platform.utility.AdvancementDisplay;
import net.bivrik.fancytoasts.platform.utility.FancyAdvancementType;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_368;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscoveryPopupTest {
    private static final FancyToasts FANCY = FancyToasts.getInstance();

    @TempDir
    Path dir;
    private final List<String> popups = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        TestGame.start(dir);
        TestGame.record(TestGame.PIKACHU, PokedexEntryProgress.OWNED);
        CatchIndicatorClientConfig.setDiscoveryPopups(true);
    }

    /**
     * Draws the toast list into a fresh class_332 and returns its recorded texts, the same texts a
     * frame would show.
     */
    private static List<String> toastTexts() {
        class_332 graphics = new class_332();
        TestGame.CLIENT.method_1566().method_1996(graphics);
        return graphics.texts;
    }

    /**
     * Pikachu is caught and count extra species are seen, together with the given form keys; for
     * example, count 2 adds species0 and species1.
     */
    private static PokedexRefreshManager.PokedexSnapshot species(int count, Set<String> forms) {
        Map<String, DiscoveryStatus> statuses = new HashMap<>();
        statuses.put("pikachu", DiscoveryStatus.CAUGHT);
        for (int index = 0; index < count; index++) {
            statuses.put("species" + index, DiscoveryStatus.SEEN);
        }
        return PokedexRefreshManager.snapshotForTesting(statuses, forms);
    }

    @Test
    void aNewSpeciesAfterTheBaselineShowsOneToastWhereverItIsAccepted() {
        // One tick gives the session's first sync, which only sets the baseline.
        TestGame.tick(1);
        assertEquals(List.of(), toastTexts(), "the session's first sync is the baseline");

        TestGame.record(TestGame.EEVEE, PokedexEntryProgress.SEEN);
        PokedexRefreshManager.onPokedexIncremental(TestGame.dex);
        assertEquals(List.of("New Pokédex Entry!", "Eevee"), toastTexts(), "FancyToasts off: the game's own toast");

        // Once FancyToasts accepts advancement toasts, Bulbasaur goes there and the game's own
        // list still holds only Eevee.
        FANCY.getConfigManager().getToastsFilteringData().fancyAdvancementToastsEnabled = true;
        TestGame.record(TestGame.BULBASAUR, PokedexEntryProgress.SEEN);
        PokedexRefreshManager.onPokedexIncremental(TestGame.dex);
        assertEquals(List.of("New Pokédex Entry!", "Eevee"), toastTexts());
        assertEquals("Bulbasaur", FANCY.getToastManager().animations.get(0).display().title().getString());

        // With TASK ignored, the Alola Pikachu form is filtered, so neither FancyToasts nor the
        // game's list gains a toast.
        FANCY.getConfigManager().getToastsFilteringData().ignoredTypes.add(FancyAdvancementType.TASK);
        TestGame.dex.setProgress(TestGame.PIKACHU.getResourceIdentifier(), "Alola", PokedexEntryProgress.SEEN);
        PokedexRefreshManager.onPokedexIncremental(TestGame.dex);
        assertEquals(1, FANCY.getToastManager().animations.size(), "a filtered toast shows nowhere");
        assertEquals(List.of("New Pokédex Entry!", "Eevee"), toastTexts());
    }

    @Test
    void tooManyPopupsInOneUpdateOrOneSecondShowNone() {
        PokedexRefreshManager.setDiscoveryPopupSinksForTesting(popups::add, (species, form) -> popups.add(species + "#" + form));
        // Starting from an empty baseline, 13 new species in one update is over the limit, and
        // none are shown.
        PokedexRefreshManager.applySnapshotForTesting(species(0, Set.of()), true);
        PokedexRefreshManager.applySnapshotForTesting(species(13, Set.of()), true);
        assertEquals(0, popups.size());

        // After resetting the baseline, 8 new species all show. The next update adds 5 more within
        // the same second, making 13, so all 5 are dropped.
        PokedexRefreshManager.applySnapshotForTesting(species(0, Set.of()), true);
        PokedexRefreshManager.applySnapshotForTesting(species(8, Set.of()), true);
        assertEquals(8, popups.size());
        PokedexRefreshManager.applySnapshotForTesting(species(13, Set.of()), true);
        assertEquals(8, popups.size(), "the next 5 would make 13 within the second");
    }

    @Test
    void aFormPopupOnlyForASpeciesAlreadyDiscovered() {
        PokedexRefreshManager.setDiscoveryPopupSinksForTesting(popups::add, (species, form) -> popups.add(species + "#" + form));
        PokedexRefreshManager.applySnapshotForTesting(species(0, Set.of()), true);
        // Pikachu was already known, so its Alola form pops up as a lowercased form key. species0
        // is new, so it pops up only as a species, and its galar form gets no popup of its own.
        PokedexRefreshManager.applySnapshotForTesting(species(1, Set.of("pikachu#Alola", "species0#galar")), true);
        assertEquals(List.of("cobblemon:pikachu#alola", "cobblemon:species0"), popups.stream().sorted().toList());
    }

    @Test
    void clearRemovesOnlyTheModsOwnToastsAndUnknownSpeciesShowNothing() {
        // An unrelated toast that must survive clear, showing that clear hides only the mod's own
        // toasts.
        TestGame.CLIENT.method_1566().method_1999((graphics, manager, time) -> {
            graphics.texts.add("other");
            return class_368.class_369.SHOW;
        });
        DiscoveryToastManager.showNewForm("cobblemon:pikachu", "alola");
        // missingno is not in the species registry, so no toast is added.
        DiscoveryToastManager.showNewSpecies("cobblemon:missingno");
        assertEquals(List.of("other", "New Pokédex Entry!", "Pikachu (Alola)"), toastTexts());

        // Eevee is queued but not yet drawn when clear runs, and the generation bump hides it as
        // well.
        DiscoveryToastManager.showNewSpecies("cobblemon:eevee");
        DiscoveryToastManager.clear();
        assertEquals(List.of("other"), toastTexts(), "shown and waiting discovery toasts both go");
    }

    @Test
    void fancyToastsHooksAnswerForTheToastsThisModSubmitted() {
        FANCY.getConfigManager().getToastsFilteringData().fancyAdvancementToastsEnabled = true;
        DiscoveryToastManager.showNewSpecies("cobblemon:eevee");
        // The mod's submission is animation 0, and another display with a plain item icon is added
        // as 1. Only the first is recognised, and null is rejected.
        FancyToasts.ToastAnimation ours = FANCY.getToastManager().animations.get(0);
        class_1799 otherIcon = new class_1799(class_1802.field_8615);
        FANCY.getToastManager().add(new AdvancementDisplay(otherIcon, class_2561.method_43470("x"), class_2561.method_43473(),
                class_2561.method_43473(), null, null, null), null);

        assertTrue(FancyToastsCompat.isDiscoveryToastAnimation(ours));
        assertFalse(FancyToastsCompat.isDiscoveryToastAnimation(FANCY.getToastManager().animations.get(1)));
        assertFalse(FancyToastsCompat.isDiscoveryToastAnimation(null));
        assertTrue(FancyToastsCompat.renderDiscoveryToastPokemon(ours.display().icon(), new class_332(), 8, 8, 16, 1.0F));
        // Rendering still reports true at alpha 0, because only the icon decides the result.
        assertTrue(FancyToastsCompat.renderDiscoveryToastPokemon(ours.display().icon(), new class_332(), 8, 8, 16, 0.0F));
        assertFalse(FancyToastsCompat.renderDiscoveryToastPokemon(otherIcon, new class_332(), 8, 8, 16, 1.0F));
        assertFalse(DiscoveryToastManager.renderFancyToastPokemon(new class_332(), null, null, 8, 8, 16, 1.0F));

        var font = TestGame.CLIENT.field_1772;
        assertEquals(71, FancyToastsCompat.centeredTextX(font, 160, () -> "abc"));
        assertEquals(86, FancyToastsCompat.centeredTrailingTextX(font, 160, () -> "abcd", () -> "ab"));
    }
}
