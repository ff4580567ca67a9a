// Stand-in for Cobblemon's client Pokédex: per species id, the progress of each form.
package com.cobblemon.mod.common.api.storage.player.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

public class ClientPokedexManager {
    private final Map<class_2960, Map<String, PokedexEntryProgress>> records = new LinkedHashMap<>();

    public void setProgress(class_2960 speciesId, String formName, PokedexEntryProgress progress) {
        records.computeIfAbsent(speciesId, id -> new LinkedHashMap<>()).put(formName, progress);
    }

    public Map<class_2960, Map<String, PokedexEntryProgress>> getRecords() {
        return records;
    }
}
