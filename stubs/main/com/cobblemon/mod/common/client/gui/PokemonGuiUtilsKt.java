// Stand-in for Cobblemon's profile-model renderer: a renderer is not rebuilt, so it draws nothing.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import net.minecraft.class_4587;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {
    }

    public static void drawProfilePokemon(RenderablePokemon pokemon, class_4587 matrices, FloatingState state, float scale, float alpha) {
    }
}
