// Stand-in for Cobblemon's items: its balls, registered in the item registry under cobblemon:<ball>.
package com.cobblemon.mod.common;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1792;

public final class CobblemonItems {
    public static final List<class_1792> POKE_BALLS = Arrays.stream((
            "poke great ultra master premier safari fast level lure heavy love friend moon sport park net dive nest"
            + " repeat timer luxury dusk heal quick cherish dream beast azure verdant roseate citrine slate"
            + " ancient_poke ancient_great ancient_ultra ancient_azure ancient_verdant ancient_roseate ancient_citrine"
            + " ancient_slate ancient_heavy ancient_leaden ancient_jet ancient_feather ancient_wing ancient_gigaton"
            + " ancient_origin ancient_ivory").split(" "))
        .map(ball -> new class_1792("cobblemon:" + ball + "_ball"))
        .toList();

    private CobblemonItems() {
    }

    /** Cobblemon registers its items when the game starts; this does the same. */
    public static void register() {
    }
}
