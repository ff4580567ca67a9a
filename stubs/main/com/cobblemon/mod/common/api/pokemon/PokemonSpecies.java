// Stand-in for Cobblemon's species registry, by id.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    /**
     * Holds only species passed to register, unlike Cobblemon's registry, which is filled from
     * loaded species data.
     */
    private final Map<class_2960, Species> species = new HashMap<>();

    private PokemonSpecies() {
    }

    public void register(Species entry) {
        species.put(entry.getResourceIdentifier(), entry);
    }

    public Species getByIdentifier(class_2960 id) {
        return species.get(id);
    }
}
