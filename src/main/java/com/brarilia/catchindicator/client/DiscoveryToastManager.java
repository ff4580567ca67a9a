package com.brarilia.catchindicator.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

/**
 * Shows discovery popups: through FancyToasts when it takes them, otherwise as a toast of the
 * game's own toast list.
 */
public final class DiscoveryToastManager {
    private static final long TOAST_DISPLAY_MILLIS = 5000L;
    /**
     * The game's toast list cannot remove one kind of toast, so clear() bumps this and every native
     * discovery toast from an earlier generation hides itself on its next frame.
     */
    private static int generation;

    private DiscoveryToastManager() {
    }

    /**
     * Ids come as "cobblemon:pikachu". An id that Cobblemon's species registry does not know shows
     * nothing.
     */
    public static void showNewSpecies(String speciesId) {
        Species species = PokemonSpecies.INSTANCE.getByIdentifier(class_2960.method_60654(speciesId));
        if (species != null) {
            show(species.getTranslatedName(), new RenderablePokemon(species, Set.of()));
        }
    }

    /**
     * The form is named by the species' own form name when it has one, else as given.
     */
    public static void showNewForm(String speciesId, String formName) {
        Species species = PokemonSpecies.INSTANCE.getByIdentifier(class_2960.method_60654(speciesId));
        if (species == null) {
            return;
        }
        String shownForm = species.getForms().stream()
            .map(FormData::getName)
            .filter(name -> name.equalsIgnoreCase(formName))
            .findFirst()
            .orElse(formName);
        show(species.getTranslatedName().method_10852(class_2561.method_43470(" (" + shownForm + ")")),
            new RenderablePokemon(species, Set.of()));
    }

    public static void clear() {
        generation++;
    }

    /**
     * Draws the model into the size-by-size square at x, y. False for a null Pokemon, when nothing
     * is drawn.
     */
    public static boolean renderFancyToastPokemon(class_332 graphics, RenderablePokemon pokemon, FloatingState state,
                                                  int x, int y, int size, float alpha) {
        if (pokemon == null) {
            return false;
        }
        graphics.method_51448().method_22903();
        graphics.method_51448().method_22904(x + size / 2.0, y + size, 0.0);
        PokemonGuiUtilsKt.drawProfilePokemon(pokemon, graphics.method_51448(), state, size / 16.0F, alpha);
        graphics.method_51448().method_22909();
        return true;
    }

    /**
     * SUBMITTED and FILTERED leave nothing for the game to show.
     */
    private static void show(class_2561 name, RenderablePokemon pokemon) {
        if (FancyToastsCompat.submitDiscovery(name, pokemon) == FancyToastsCompat.Outcome.FALLBACK) {
            class_310.method_1551().method_1566().method_1999(new DiscoveryToast(name, pokemon));
        }
    }

    private static final class DiscoveryToast implements class_368 {
        private final class_2561 name;
        private final RenderablePokemon pokemon;
        private final FloatingState state = new FloatingState();
        private final int toastGeneration = generation;

        private DiscoveryToast(class_2561 name, RenderablePokemon pokemon) {
            this.name = name;
            this.pokemon = pokemon;
        }

        @Override
        public class_369 method_1986(class_332 graphics, class_374 manager, long startTime) {
            if (toastGeneration != generation || startTime >= TOAST_DISPLAY_MILLIS) {
                return class_369.HIDE;
            }
            var font = class_310.method_1551().field_1772;
            graphics.method_51439(font, class_2561.method_43471("catchindicator.discovery.toast.title"), 30, 7, 0xFFFF00, false);
            graphics.method_51439(font, name, 30, 18, 0xFFFFFF, false);
            renderFancyToastPokemon(graphics, pokemon, state, 6, 6, 20, 1.0F);
            return class_369.SHOW;
        }
    }
}
