/*
 * Checks how PokedexRefreshManager keeps its status cache in step with the client Pokedex. Ticks
 * read the Pokedex, a sync from another thread waits for the client thread, and a failed read
 * retries after a cooldown. Partial updates change only the species they name, an empty Pokedex
 * never wipes a ready cache, and the cache is kept or dropped by server and player. Each test
 * starts with Pikachu owned and Eevee seen.
 */
package com.brarilia.catchindicator.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_638;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PokedexRefreshManagerTest {
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        TestGame.start(dir);
        TestGame.record(TestGame.PIKACHU, PokedexEntryProgress.OWNED);
        TestGame.record(TestGame.EEVEE, PokedexEntryProgress.SEEN);
    }

    private static DiscoveryStatus status(String id) {
        return PokedexRefreshManager.getCachedStatus(id);
    }

    @Test
    void cacheFollowsTheClientPokedexSyncedFromAnyThread() throws Exception {
        // The first tick fills the cache. Lookups accept ids with or without the cobblemon:
        // prefix.
        TestGame.tick(1);
        assertEquals(DiscoveryStatus.CAUGHT, status("cobblemon:pikachu"));
        assertEquals(DiscoveryStatus.SEEN, status("eevee"));
        assertEquals(DiscoveryStatus.UNKNOWN, status("cobblemon:bulbasaur"));

        TestGame.record(TestGame.EEVEE, PokedexEntryProgress.OWNED);
        TestGame.dex.setProgress(TestGame.BULBASAUR.getResourceIdentifier(), "Normal", PokedexEntryProgress.SEEN);
        // Twenty ticks pass before the sync, which runs on its own thread and is joined. Its
        // effect is checked only after the next client tick.
        TestGame.tick(20);
        Thread network = new Thread(() -> PokedexRefreshManager.onPokedexSync(TestGame.dex));
        network.start();
        network.join();
        assertEquals(DiscoveryStatus.SEEN, status("eevee"), "an off-thread sync waits for the client thread");
        TestGame.tick(1);
        assertEquals(DiscoveryStatus.CAUGHT, status("eevee"));
        // A form key such as bulbasaur#normal reads that form's status.
        assertEquals(DiscoveryStatus.SEEN, status("cobblemon:bulbasaur#normal"));
        assertTrue(PokedexRefreshManager.hasAnySeenForm("bulbasaur"));
    }

    @Test
    void refreshIsRetriedWithBackoffUntilCobblemonHasAPokedex() {
        // Without a Pokedex the first tick fails. Once it is back, three ticks still wait out the
        // cooldown, and the fourth retries and succeeds.
        CobblemonClient.INSTANCE.setClientPokedexData(null);
        TestGame.tick(1);
        CobblemonClient.INSTANCE.setClientPokedexData(TestGame.dex);
        TestGame.tick(3);
        assertFalse(PokedexRefreshManager.isCacheReady(), "three ticks of cooldown after the first failure");
        TestGame.tick(1);
        assertTrue(PokedexRefreshManager.isCacheReady());
        assertEquals(DiscoveryStatus.CAUGHT, status("pikachu"));
    }

    @Test
    void partialUpdatesOverrideOnlyTheSpeciesTheyName() {
        TestGame.record(TestGame.BULBASAUR, PokedexEntryProgress.SEEN);
        TestGame.tick(1);
        // The snapshot names Pikachu as seen and Eevee as unknown, and leaves Bulbasaur out.
        PokedexRefreshManager.applyIncrementalSnapshotForTesting(PokedexRefreshManager.snapshotForTesting(
                Map.of("pikachu", DiscoveryStatus.SEEN, "cobblemon:eevee", DiscoveryStatus.UNKNOWN), Set.of()));

        assertEquals(DiscoveryStatus.SEEN, status("pikachu"), "CAUGHT is downgraded");
        assertEquals(DiscoveryStatus.UNKNOWN, status("eevee"));
        assertEquals(DiscoveryStatus.SEEN, status("bulbasaur"), "a species left out keeps its status");
    }

    @Test
    void anEmptyPokedexNeverWipesAReadyCache() {
        PokemonEntity pikachu = TestGame.spawn(new Pokemon(TestGame.PIKACHU), 2);
        TestGame.lookAt(pikachu);
        // The cache was filled by looking at Pikachu. After the Pokedex is emptied, a sync of the
        // empty dex leaves Pikachu caught.
        TestGame.newPokedex();
        TestGame.tick(20);
        PokedexRefreshManager.onPokedexSync(TestGame.dex);
        assertEquals(DiscoveryStatus.CAUGHT, status("pikachu"));

        PokedexRefreshManager.clearClientCache();
        // After clearClientCache the cache is not ready, so the empty snapshot applies and makes
        // it ready.
        PokedexRefreshManager.applySnapshotForTesting(PokedexRefreshManager.snapshotForTesting(Map.of(), Set.of()), true);
        assertTrue(PokedexRefreshManager.isCacheReady(), "before the cache is ready an empty snapshot applies");
    }

    @Test
    void aDimensionChangeKeepsTheCache() {
        TestGame.tick(1);
        // Removing the Pokedex and replacing field_1687 without disconnecting leaves the cached
        // status in place.
        CobblemonClient.INSTANCE.setClientPokedexData(null);
        TestGame.CLIENT.field_1687 = new class_638();
        TestGame.tick(1);
        assertEquals(DiscoveryStatus.CAUGHT, status("pikachu"));
    }

    @Test
    void aReconnectToTheSameServerRestoresTheCacheAndAnotherSessionStartsEmpty() {
        TestGame.tick(1);
        // Disconnecting clears readiness. Rejoining localhost as the same player restores the old
        // cache while the Pokedex is still null.
        TestGame.CLIENT.disconnect();
        TestGame.tick(1);
        assertFalse(PokedexRefreshManager.isCacheReady());
        CobblemonClient.INSTANCE.setClientPokedexData(null);

        TestGame.join("localhost");
        TestGame.tick(1);
        assertEquals(DiscoveryStatus.CAUGHT, status("pikachu"), "restored before Cobblemon resends the Pokedex");

        // A different field_1724 player, or a different server, starts with nothing known.
        TestGame.CLIENT.field_1724 = new class_1657("Someone else");
        TestGame.tick(1);
        assertEquals(DiscoveryStatus.UNKNOWN, status("pikachu"));
        TestGame.join("elsewhere");
        TestGame.tick(1);
        assertEquals(DiscoveryStatus.UNKNOWN, status("pikachu"));
    }

    @Test
    void markSpeciesCaughtUpdatesTheCacheAndItsNames() {
        PokemonEntity eevee = TestGame.spawn(new Pokemon(TestGame.EEVEE), 2);
        assertEquals("Eevee", TestGame.lookAt(eevee));
        // Also marks Eevee's cached name dirty, so the next look shows the ball glyph.
        PokedexRefreshManager.markSpeciesCaught("cobblemon:eevee");
        assertTrue(PokemonNameCache.getOrCreate(eevee, null).isDirty());
        assertEquals("\uA002 Eevee", TestGame.lookAt(eevee));
    }

    @Test
    void anActionDiffsItsPopupsAgainstThePokedexBeforeIt() {
        List<String> popups = new ArrayList<>();
        PokedexRefreshManager.setDiscoveryPopupSinksForTesting(popups::add, (species, form) -> popups.add(species + "#" + form));
        CatchIndicatorClientConfig.setDiscoveryPopups(true);
        TestGame.tick(20);
        // During the action, the full sync that adds Bulbasaur shows no popup. At its end the
        // action compares against the Pokedex from before it began, so Bulbasaur pops up exactly
        // once.
        PokedexRefreshManager.beginPokedexAction();
        TestGame.record(TestGame.BULBASAUR, PokedexEntryProgress.SEEN);
        PokedexRefreshManager.onPokedexSync(TestGame.dex);
        assertEquals(List.of(), popups, "a full sync shows no popups");
        TestGame.tick(20);
        PokedexRefreshManager.onPokedexAction(new Object());
        PokedexRefreshManager.endPokedexAction();

        assertEquals(List.of("cobblemon:bulbasaur"), popups);
        assertFalse(PokedexRefreshManager.isPokedexActionInProgress());
    }
}
