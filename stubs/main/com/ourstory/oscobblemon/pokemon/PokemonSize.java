// Stand-in for oscobblemon's size helper: the lang key of a Pokémon's size category.
package com.ourstory.oscobblemon.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Locale;

public final class PokemonSize {
    private PokemonSize() {
    }

    public static String translationKey(Pokemon pokemon) {
        return "cobblemon.ui.size." + pokemon.getSizeCategory().name().toLowerCase(Locale.ROOT);
    }
}
