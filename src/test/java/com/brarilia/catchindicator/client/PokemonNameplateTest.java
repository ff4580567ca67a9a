/*
 * Checks the nameplate text the mod builds for Pokémon entities against the Pokédex state and the
 * config. Each test starts from a fresh config, caches and Pokédex, in which Pikachu is owned,
 * Eevee seen and Bulbasaur never recorded. Text is read through TestGame.lookAt, which aims the
 * crosshair and ticks, or through TestGame.nameplate, which reads the cache without ticking. Some
 * config changes are followed by PokemonNameCache.markAllDirty before the next read, so that
 * cached names are rebuilt.
 */
package com.brarilia.catchindicator.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.PokemonSizeCategory;

import java.nio.file.Path;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3966;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PokemonNameplateTest {
    /**
     * The expected strings are compared character for character, so these constants must match the
     * characters the mod emits.
     */
    private static final String POKE_BALL = "\uA002";
    private static final String COMPACT_SPACE = "\uA033";

    /**
     * JUnit gives each test a new empty directory, so the config loaded in setUp never carries
     * values over from an earlier test.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        TestGame.start(dir);
        // Bulbasaur is deliberately left unrecorded, which gives the tests an owned, a seen and an
        // unknown species.
        TestGame.record(TestGame.PIKACHU, PokedexEntryProgress.OWNED);
        TestGame.record(TestGame.EEVEE, PokedexEntryProgress.SEEN);
    }

    /**
     * A fixed gender keeps the gender suffix predictable in the expected strings.
     */
    private static Pokemon pokemon(com.cobblemon.mod.common.pokemon.Species species, Gender gender) {
        Pokemon pokemon = new Pokemon(species);
        pokemon.setGender(gender);
        return pokemon;
    }

    @Test
    void lookedAtPokemonShowCaughtSeenAndUnknown() {
        // An owned species gets the ball glyph and a space before its name, a seen one shows only
        // its name, and an unrecorded one is masked as "???".
        assertEquals(POKE_BALL + " Pikachu", TestGame.lookAt(TestGame.spawn(new Pokemon(TestGame.PIKACHU), 2)));
        assertEquals("Eevee", TestGame.lookAt(TestGame.spawn(new Pokemon(TestGame.EEVEE), 3)));
        assertEquals("???", TestGame.lookAt(TestGame.spawn(new Pokemon(TestGame.BULBASAUR), 4)));
    }

    @Test
    void nearbyPokemonAreRefreshedWithoutBeingLookedAtButFarOnesAreNot() {
        // The two entities are spawned at x 5 and x 40, and neither is under the crosshair.
        PokemonEntity near = TestGame.spawn(new Pokemon(TestGame.EEVEE), 5);
        PokemonEntity far = TestGame.spawn(new Pokemon(TestGame.EEVEE), 40);
        // These reads create the cache entries that the ticks below may refresh.
        TestGame.nameplate(near);
        TestGame.nameplate(far);
        TestGame.tick(2);

        // After two ticks the near entry has been rebuilt and has recorded SEEN, while the far
        // entry is still dirty.
        assertFalse(PokemonNameCache.getOrCreate(near, null).isDirty());
        assertEquals(DiscoveryStatus.SEEN, PokemonNameCache.getOrCreate(near, null).getLastStatus());
        assertTrue(PokemonNameCache.getOrCreate(far, null).isDirty());
        assertFalse(CatchIndicatorClientConfig.shouldShowWorldNameplate(near), "only the looked-at nameplate shows");
    }

    @Test
    void suffixesFollowTheConfiguredOrderWithSpacersByNeighbour() {
        // With the default order (Shiny, Alpha, Ball, Name, Size, Gender, as the editor test's
        // moves imply), the expected text puts a compact spacer between neighbouring parts and an
        // ordinary space on each side of the name.
        Pokemon shiny = pokemon(TestGame.PIKACHU, Gender.MALE);
        shiny.setShiny(true);
        shiny.setActiveMark(new Mark("cobblemon:mark_alpha"));
        shiny.setSizeCategory(PokemonSizeCategory.XL);
        CatchIndicatorClientConfig.setShowSizeSuffix(true);
        PokemonEntity entity = TestGame.spawn(shiny, 2);
        assertEquals("\uA001" + COMPACT_SPACE + "\uA032" + COMPACT_SPACE + POKE_BALL + " Pikachu XL" + COMPACT_SPACE + "♂", TestGame.lookAt(entity));

        CatchIndicatorClientConfig.setDisplayOrder(java.util.List.of(CatchIndicatorClientConfig.DisplayElement.NAME,
                CatchIndicatorClientConfig.DisplayElement.GENDER, CatchIndicatorClientConfig.DisplayElement.BALL));
        CatchIndicatorClientConfig.setShowShinySuffix(false);
        CatchIndicatorClientConfig.setShowGenderSuffix(false);
        // This marks every cached name for rebuilding, so the next look uses the new order and the
        // hidden suffixes.
        PokemonNameCache.markAllDirty();
        assertEquals("Pikachu " + POKE_BALL + COMPACT_SPACE + "\uA032" + COMPACT_SPACE + "XL", TestGame.lookAt(entity),
                "hidden parts leave no spacer");
    }

    @Test
    void unknownNamesHideOrGreyTheNameAndLeaveOutTheSize() {
        Pokemon bulbasaur = pokemon(TestGame.BULBASAUR, Gender.FEMALE);
        bulbasaur.setSizeCategory(PokemonSizeCategory.XS);
        CatchIndicatorClientConfig.setShowSizeSuffix(true);
        PokemonEntity entity = TestGame.spawn(bulbasaur, 2);
        // The first read builds the name at once, before any tick. The XS size is left out for a
        // masked name, and the gender still shows.
        assertEquals("??? ♀", TestGame.nameplate(entity).getString(), "built at once, before any tick");

        CatchIndicatorClientConfig.setShowGenderSuffix(false);
        // No markAllDirty is needed here, because switching the gender suffix off is enough to
        // make the next read rebuild the name.
        assertEquals("???", TestGame.nameplate(entity).getString(), "a changed suffix signature rebuilds it");

        CatchIndicatorClientConfig.setRevealUnknownNames(true);
        // Besides the config flag, the cache is told directly, and the next read shows the real
        // name.
        PokemonNameCache.applyRevealUnknownNamesSetting(true);
        class_2561 revealed = TestGame.nameplate(entity);
        assertEquals("Bulbasaur", revealed.getString());
        // The revealed name sits in the first sibling, styled grey (0xA8A8A8) and italic, unlike
        // the masked "???".
        assertEquals(0xA8A8A8, ((net.minecraft.class_5250) revealed).siblings().get(0).method_10866().color());
        assertEquals(Boolean.TRUE, ((net.minecraft.class_5250) revealed).siblings().get(0).method_10866().italic());
    }

    @Test
    void namesWithoutIndicatorsForOtherScreens() {
        PokemonEntity unknown = TestGame.spawn(new Pokemon(TestGame.BULBASAUR), 2);
        PokemonEntity seen = TestGame.spawn(new Pokemon(TestGame.EEVEE), 3);
        class_2561 fallback = class_2561.method_43470("fallback");
        // An entity with no cache entry yet gives back the fallback it was passed.
        assertEquals(fallback, PokemonNameCache.getNameWithoutIndicators(unknown, PokemonNameCache.NameContext.PLAIN, fallback));

        // These two reads create the cache entries that the following calls read back.
        TestGame.lookAt(seen);
        TestGame.nameplate(unknown);
        assertEquals("???", PokemonNameCache.getNameWithoutIndicators(unknown, PokemonNameCache.NameContext.PLAIN, fallback).getString());
        // In the TITLED context an unknown species gives the fallback rather than "???".
        assertEquals(fallback, PokemonNameCache.getNameWithoutIndicators(unknown, PokemonNameCache.NameContext.TITLED, fallback));
        assertEquals("Eevee", PokemonNameCache.getNameWithoutIndicators(seen, PokemonNameCache.NameContext.PLAIN, fallback).getString());
        CatchIndicatorClientConfig.setRevealUnknownNames(true);
        // Here only the config flag changes, and the plain name comes back grey on the returned
        // text itself.
        class_2561 grey = PokemonNameCache.getNameWithoutIndicators(unknown, PokemonNameCache.NameContext.PLAIN, fallback);
        assertEquals("Bulbasaur", grey.getString());
        assertEquals(0xA8A8A8, grey.method_10866().color());
    }

    @Test
    void tamedOrOwnedPokemonCountAsCaughtWithTheirPartyBall() {
        PokemonEntity tamed = TestGame.spawn(new Pokemon(TestGame.BULBASAUR), 2);
        // Being tamed counts as caught even though Bulbasaur is unrecorded in the Pokédex.
        tamed.setTamed(true);
        assertEquals(POKE_BALL + " Bulbasaur", TestGame.lookAt(tamed));

        Pokemon own = new Pokemon(TestGame.BULBASAUR);
        own.setWild(false);
        own.setCaughtBall(new PokeBall(class_2960.method_60654("cobblemon:dusk_ball")));
        // A non-wild Pokémon in the client party shows the glyph of its own caught ball (a Dusk
        // Ball here) instead of the default ball.
        CobblemonClient.INSTANCE.getParty().add(own);
        PokemonEntity ownEntity = TestGame.spawn(own, 3);
        assertEquals("\uA016 Bulbasaur", TestGame.lookAt(ownEntity));

        // With the party ball turned off, the configured icon style decides the glyph, once the
        // caches are marked dirty.
        CatchIndicatorClientConfig.setUsePartyCaughtBall(false);
        CatchIndicatorClientConfig.setIconStyle("style_6");
        PokemonNameCache.markAllDirty();
        assertEquals("\uA005 Bulbasaur", TestGame.lookAt(ownEntity));
    }

    @Test
    void aRemovedOrDisabledEntityIsNotRefreshed() {
        PokemonEntity entity = TestGame.spawn(new Pokemon(TestGame.EEVEE), 2);
        TestGame.nameplate(entity);
        entity.method_31472();
        // The crosshair stays on the entity for both ticks, so being looked at does not make up
        // for method_31472.
        TestGame.CLIENT.field_1765 = new class_3966(entity);
        TestGame.tick(2);
        // The entry keeps no decorated name and stays dirty.
        assertNull(PokemonNameCache.getOrCreate(entity, null).getDecoratedName(PokemonNameCache.NameContext.TITLED));
        assertTrue(PokemonNameCache.getOrCreate(entity, null).isDirty());
    }
}
