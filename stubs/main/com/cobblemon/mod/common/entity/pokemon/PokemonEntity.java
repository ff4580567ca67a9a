// Stand-in for Cobblemon's PokemonEntity: an entity carrying a Pokemon, named by its species.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1297;
import net.minecraft.class_2561;

/**
 * Extends the bare entity class here, not the tameable shoulder-riding mob that Cobblemon's
 * PokemonEntity extends.
 */
public class PokemonEntity extends class_1297 {
    private final Pokemon pokemon;
    private boolean tamed;

    public PokemonEntity(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public boolean method_6181() {
        return tamed;
    }

    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    @Override
    public class_2561 method_5476() {
        return pokemon.getSpecies().getTranslatedName();
    }
}
