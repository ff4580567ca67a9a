// Stand-in for oscobblemon's client storage helper: a Pokémon of the player's party, by UUID.
package com.ourstory.oscobblemon.storage;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Optional;
import java.util.UUID;

public final class ClientPokemonStorage {
    private ClientPokemonStorage() {
    }

    public static Optional<Pokemon> findInParty(UUID uuid) {
        return CobblemonClient.INSTANCE.getParty().stream().filter(pokemon -> pokemon.getUuid().equals(uuid)).findFirst();
    }
}
