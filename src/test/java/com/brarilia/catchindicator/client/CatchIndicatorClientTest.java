/*
 * Checks the client entrypoint end to end. A config file written before launch is loaded, its
 * value is kept and the file is completed with defaults. After joining with Pikachu owned, looking
 * at a Pikachu shows the first ball glyph before its name, which means client ticks reach the name
 * refresh path.
 */
package com.brarilia.catchindicator.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

class CatchIndicatorClientTest {
    @Test
    void entrypointLoadsTheConfigAndTheClientTickReachesTheScheduler() throws Exception {
        Path config = FabricLoader.getInstance().getConfigDir().resolve(CatchIndicatorClientConfig.FILE_NAME);
        Files.createDirectories(config.getParent());
        Files.writeString(config, "show_gender_suffix=false\n");

        TestGame.launch();

        assertFalse(CatchIndicatorClientConfig.showGenderSuffix());
        assertTrue(Files.readString(config).contains("display_order_gender=6"), "the file is completed with defaults");
        TestGame.join("localhost");
        TestGame.record(TestGame.PIKACHU, PokedexEntryProgress.OWNED);
        assertEquals("\uA002 Pikachu", TestGame.lookAt(TestGame.spawn(new Pokemon(TestGame.PIKACHU), 2)));
    }
}
