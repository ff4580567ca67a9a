// Stand-in for Cobblemon's Pokédex progress of a species or form.
package com.cobblemon.mod.common.api.pokedex;

public enum PokedexEntryProgress {
    UNREGISTERED,
    SEEN,
    OWNED
}
