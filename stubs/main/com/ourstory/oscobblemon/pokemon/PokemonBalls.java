// Stand-in for oscobblemon's ball helper: the id of a Poké Ball.
package com.ourstory.oscobblemon.pokemon;

import com.cobblemon.mod.common.pokeball.PokeBall;

import net.minecraft.class_2960;

public final class PokemonBalls {
    private PokemonBalls() {
    }

    public static class_2960 idOf(PokeBall ball) {
        return ball.getName();
    }
}
