package com.brarilia.catchindicator.client.gui;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Mod Menu entrypoint named in fabric.mod.json: its config button opens the settings screen.
 */
public final class CatchIndicatorModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return CatchIndicatorConfigScreen::create;
    }
}
