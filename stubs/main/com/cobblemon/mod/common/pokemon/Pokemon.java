// Stand-in for Cobblemon's Pokemon: species, form, shiny, mark, gender, size, wildness, ball.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.pokeball.PokeBall;

import java.util.UUID;

import net.minecraft.class_2960;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    private FormData form;
    private boolean shiny;
    private Mark activeMark;
    private Gender gender = Gender.GENDERLESS;
    private PokemonSizeCategory sizeCategory = PokemonSizeCategory.M;
    /**
     * Wildness here is a plain flag that setWild changes and that starts true, whereas Cobblemon
     * works it out from whether the Pokémon sits in a store.
     */
    private boolean wild = true;
    private PokeBall caughtBall = new PokeBall(class_2960.method_60654("cobblemon:poke_ball"));

    public Pokemon(Species species) {
        this.species = species;
        this.form = species.getStandardForm();
    }

    public Species getSpecies() {
        return species;
    }

    public FormData getForm() {
        return form;
    }

    public void setForm(FormData form) {
        this.form = form;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public Mark getActiveMark() {
        return activeMark;
    }

    public void setActiveMark(Mark activeMark) {
        this.activeMark = activeMark;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public PokemonSizeCategory getSizeCategory() {
        return sizeCategory;
    }

    public void setSizeCategory(PokemonSizeCategory sizeCategory) {
        this.sizeCategory = sizeCategory;
    }

    public boolean isWild() {
        return wild;
    }

    public void setWild(boolean wild) {
        this.wild = wild;
    }

    public UUID getUuid() {
        return uuid;
    }

    public PokeBall getCaughtBall() {
        return caughtBall;
    }

    public void setCaughtBall(PokeBall caughtBall) {
        this.caughtBall = caughtBall;
    }
}
