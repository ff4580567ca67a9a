package com.brarilia.catchindicator.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Client entrypoint named in fabric.mod.json: loads the config and hands every client tick to the
 * name refresh scheduler.
 */
public final class CatchIndicatorClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        CatchIndicatorClientConfig.load(FabricLoader.getInstance().getConfigDir());
        ClientTickEvents.END_CLIENT_TICK.register(PokemonNameRefreshScheduler::onClientTick);
    }
}
