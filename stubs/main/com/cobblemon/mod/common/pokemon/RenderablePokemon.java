// Stand-in for Cobblemon's RenderablePokemon: what a model is drawn from.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

public record RenderablePokemon(Species species, Set<String> aspects) {
}
