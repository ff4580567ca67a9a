package com.brarilia.catchindicator.client;

/**
 * What the player's Pokedex knows of a species, and so what its nameplate shows.
 */
public enum DiscoveryStatus {
    UNKNOWN,
    SEEN,
    CAUGHT
}
