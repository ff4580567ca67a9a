// Stand-in for oscobblemon's Pokédex snapshot: per species id its progress and that of each form.
package com.ourstory.oscobblemon.pokedex;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;

import java.util.Map;

import net.minecraft.class_2960;

public record PokedexSnapshot(Map<class_2960, SpeciesEntry> entries) {
    public record SpeciesEntry(PokedexEntryProgress progress, Map<String, FormEntry> forms) {
    }

    public record FormEntry(PokedexEntryProgress progress) {
    }
}
