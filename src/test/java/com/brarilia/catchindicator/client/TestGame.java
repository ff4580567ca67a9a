package com.brarilia.catchindicator.client;

import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.storage.player.client.ClientPokedexManager;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.bivrik.fancytoasts.FancyToasts;
import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_638;

/**
 * Plays the game's part for the tests: starts the mod as Fabric does, joins a world with a player,
 * gives Cobblemon's client a Pokedex, and ticks and renders nameplates where the game would.
 */
public final class TestGame {
    public static final class_310 CLIENT = class_310.method_1551();
    public static final Species PIKACHU = new Species("cobblemon:pikachu", "Pikachu", "Alola");
    public static final Species EEVEE = new Species("cobblemon:eevee", "Eevee");
    public static final Species BULBASAUR = new Species("cobblemon:bulbasaur", "Bulbasaur");
    private static boolean launched;
    public static ClientPokedexManager dex;

    private TestGame() {
    }

    /** The client entrypoint named in fabric.mod.json, created and called once, as Fabric does. */
    public static void launch() throws ReflectiveOperationException {
        if (launched) {
            return;
        }
        launched = true;
        var entrypoints = JsonParser.parseReader(new InputStreamReader(TestGame.class.getResourceAsStream("/fabric.mod.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("entrypoints");
        String entrypoint = entrypoints.getAsJsonArray("client").get(0).getAsString();
        ((ClientModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitializeClient();
        CobblemonItems.register();
        newPokedex();
    }

    public static void newPokedex() {
        dex = new ClientPokedexManager();
        CobblemonClient.INSTANCE.setClientPokedexData(dex);
    }

    /** A fresh config in configDir, no session or caches, and a player in a new world on a server with an empty Pokedex. */
    public static void start(Path configDir) throws ReflectiveOperationException {
        launch();
        CatchIndicatorClientConfig.load(configDir);
        PokemonNameRefreshScheduler.clear();
        PokedexRefreshManager.clearClientCache();
        PokedexRefreshManager.clearDiscoveryPopupSinksForTesting();
        FancyToasts.ToastsFilteringData filters = FancyToasts.getInstance().getConfigManager().getToastsFilteringData();
        filters.fancyAdvancementToastsEnabled = false;
        CobblemonClient.INSTANCE.getParty().clear();
        newPokedex();
        join("localhost");
    }

    public static void join(String server) {
        CLIENT.disconnect();
        CLIENT.connect(server, "");
        CLIENT.field_1687 = new class_638();
        CLIENT.field_1724 = new class_1657("Player");
    }

    public static void record(Species species, PokedexEntryProgress progress) {
        dex.setProgress(species.getResourceIdentifier(), "Normal", progress);
    }

    public static PokemonEntity spawn(Pokemon pokemon, double x) {
        PokemonEntity entity = new PokemonEntity(pokemon);
        entity.setPosition(x, 0, 0);
        CLIENT.field_1687.addEntity(entity);
        return entity;
    }

    public static void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            CLIENT.method_1574();
        }
    }

    /** What the game's nameplate renderer shows for the entity this frame. */
    public static class_2561 nameplate(PokemonEntity entity) {
        class_2561 decorated = PokemonNameCache.getOrCreate(entity, entity.method_5476(), PokemonNameCache.NameContext.PLAIN)
                .getDecoratedName(PokemonNameCache.NameContext.PLAIN);
        return decorated != null ? decorated : entity.method_5476();
    }

    /** The crosshair on the entity for a tick and a frame, then the next tick's nameplate. */
    public static String lookAt(PokemonEntity entity) {
        CLIENT.field_1765 = new class_3966(entity);
        tick(1);
        nameplate(entity);
        tick(1);
        return nameplate(entity).getString();
    }
}
