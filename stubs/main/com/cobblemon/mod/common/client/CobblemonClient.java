// Stand-in for Cobblemon's client: the client Pokédex the server sent (null until then) and the player's party.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.api.storage.player.client.ClientPokedexManager;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();
    private final List<Pokemon> party = new ArrayList<>();
    private ClientPokedexManager clientPokedexData;

    private CobblemonClient() {
    }

    public ClientPokedexManager getClientPokedexData() {
        return clientPokedexData;
    }

    public void setClientPokedexData(ClientPokedexManager data) {
        clientPokedexData = data;
    }

    public List<Pokemon> getParty() {
        return party;
    }
}
