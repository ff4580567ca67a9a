// Stand-in for oscobblemon's Pokémon identity helper: the species id, such as cobblemon:pikachu.
package com.ourstory.oscobblemon.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public final class PokemonIdentity {
    private PokemonIdentity() {
    }

    public static String speciesId(Pokemon pokemon) {
        return pokemon.getSpecies().getResourceIdentifier().toString();
    }
}
