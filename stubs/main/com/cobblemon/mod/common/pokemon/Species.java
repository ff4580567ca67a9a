// Stand-in for Cobblemon's Species: id, English name and forms; registers itself with PokemonSpecies.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Species {
    private final class_2960 id;
    private final String name;
    private final List<FormData> forms = new ArrayList<>();

    /** The first form is the standard one; "Normal" when none is given. */
    public Species(String id, String name, String... formNames) {
        this.id = class_2960.method_60654(id);
        this.name = name;
        forms.add(new FormData("Normal"));
        for (String formName : formNames) {
            forms.add(new FormData(formName));
        }
        PokemonSpecies.INSTANCE.register(this);
    }

    public class_2960 getResourceIdentifier() {
        return id;
    }

    public class_5250 getTranslatedName() {
        return class_2561.method_43470(name);
    }

    public List<FormData> getForms() {
        return forms;
    }

    public FormData getStandardForm() {
        return forms.get(0);
    }
}
