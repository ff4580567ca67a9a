// Stand-in for oscobblemon's client Pokédex queries: the current Pokédex and a snapshot of it.
package com.ourstory.oscobblemon.pokedex;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.storage.player.client.ClientPokedexManager;
import com.cobblemon.mod.common.client.CobblemonClient;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class ClientPokedexQueries {
    private ClientPokedexQueries() {
    }

    public static ClientPokedexManager manager() {
        return CobblemonClient.INSTANCE.getClientPokedexData();
    }

    /** A species' progress is the best of its forms'. */
    public static PokedexSnapshot snapshot(ClientPokedexManager manager) {
        Map<class_2960, PokedexSnapshot.SpeciesEntry> entries = new LinkedHashMap<>();
        manager.getRecords().forEach((speciesId, forms) -> {
            Map<String, PokedexSnapshot.FormEntry> formEntries = new LinkedHashMap<>();
            PokedexEntryProgress best = PokedexEntryProgress.UNREGISTERED;
            for (Map.Entry<String, PokedexEntryProgress> form : forms.entrySet()) {
                formEntries.put(form.getKey(), new PokedexSnapshot.FormEntry(form.getValue()));
                if (form.getValue().compareTo(best) > 0) {
                    best = form.getValue();
                }
            }
            entries.put(speciesId, new PokedexSnapshot.SpeciesEntry(best, formEntries));
        });
        return new PokedexSnapshot(entries);
    }
}
