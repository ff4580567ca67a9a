// Stand-in for Cobblemon's size categories.
package com.cobblemon.mod.common.pokemon;

public enum PokemonSizeCategory {
    XS,
    S,
    M,
    L,
    XL
}
