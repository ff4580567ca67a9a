/*
 * Builds the text of a Pokemon nameplate by joining parts in the order given by
 * CatchIndicatorClientConfig.getDisplayOrder: ball icon, name, alpha and shiny glyphs, a coloured
 * size label and a gender symbol, each gated by config or by the Pokemon's data.
 * composeDisplayName does the joining, and the two append methods call it without a ball icon,
 * with or without size. A preview variant joins fixed sample parts for any given order.
 * unknownSuffixSignature packs the inputs of the unknown-species suffixes into one long.
 */
package com.brarilia.catchindicator.client;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.PokemonSizeCategory;
import com.brarilia.catchindicator.client.CatchIndicatorClientConfig.DisplayElement;
import com.ourstory.oscobblemon.pokemon.PokemonSize;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class PokemonNameplateSuffixHelper {
    private static final String ALPHA_MARK_ID = "cobblemon:mark_alpha";
    /**
     * Glyph strings that are rendered in the configured icon font by iconGlyph and spacer.
     */
    private static final String ALPHA_GLYPH = "\uA032";
    private static final String SHINY_GLYPH = "\uA001";
    private static final String COMPACT_SPACE_GLYPH = "\uA033";
    private static final int MALE_COLOR = 0x55C8FF;
    private static final int FEMALE_COLOR = 0xFF5555;
    private static final int SIZE_XS_COLOR = 0x1B88CC;
    private static final int SIZE_S_COLOR = 0x1BCC9A;
    private static final int SIZE_M_COLOR = 0xFFFFFF;
    private static final int SIZE_L_COLOR = 0xE6FF2B;
    private static final int SIZE_XL_COLOR = 0xF21800;

    private PokemonNameplateSuffixHelper() {
    }

    public static class_2561 appendConfiguredSuffixes(class_2561 baseName, Pokemon pokemon) {
        return composeDisplayName(baseName, pokemon, null, true);
    }

    public static class_2561 appendUnknownSuffixes(class_2561 baseName, Pokemon pokemon) {
        return composeDisplayName(baseName, pokemon, null, false);
    }

    /**
     * Parts that come out null are skipped along with their spacer, so a missing part leaves no
     * gap. A null baseName or pokemon returns baseName as it is, which may itself be null.
     */
    public static class_2561 composeDisplayName(class_2561 baseName, Pokemon pokemon, class_2561 ballIcon, boolean includeSize) {
        if (baseName == null || pokemon == null) {
            return baseName;
        }

        class_5250 out = class_2561.method_43473();
        boolean hasPart = false;
        DisplayElement previousElement = null;

        for (DisplayElement element : CatchIndicatorClientConfig.getDisplayOrder()) {
            class_2561 part = switch (element) {
                case BALL -> ballIcon;
                case NAME -> baseName;
                case ALPHA -> hasAlphaMark(pokemon) ? iconGlyph(ALPHA_GLYPH) : null;
                case SHINY -> CatchIndicatorClientConfig.showShinySuffix() && pokemon.getShiny() ? iconGlyph(SHINY_GLYPH) : null;
                case SIZE -> includeSize ? sizeSuffix(pokemon) : null;
                case GENDER -> genderSuffix(pokemon);
            };

            if (part == null) {
                continue;
            }

            // A spacer goes only between two present parts, never before the first part or after
            // the last.
            if (hasPart) {
                out.method_10852(spacer(previousElement, element));
            }

            out.method_10852(part);
            hasPart = true;
            previousElement = element;
        }

        return out;
    }

    /**
     * Unlike composeDisplayName, every element yields a fixed sample part, so the preview shows
     * each element of the given order, even ones that config would hide.
     */
    public static class_2561 composeDisplayOrderPreview(List<DisplayElement> order) {
        class_5250 preview = class_2561.method_43473();
        boolean hasPart = false;
        DisplayElement previousElement = null;

        for (DisplayElement element : order) {
            class_2561 part = switch (element) {
                case BALL -> class_2561.method_43470(String.valueOf(CatchIndicatorClientConfig.getCaughtIconGlyph()))
                    .method_27694(style -> style.method_27704(CatchIndicatorClientConfig.getIconFont()).method_36139(0xFFFFFF));
                case NAME -> class_2561.method_43470("Bulbasaur");
                case ALPHA -> iconGlyph(ALPHA_GLYPH);
                case SHINY -> iconGlyph(SHINY_GLYPH);
                case SIZE -> class_2561.method_43470("XL").method_27694(style -> style.method_36139(SIZE_XL_COLOR));
                case GENDER -> class_2561.method_43470("♀").method_27694(style -> style.method_36139(FEMALE_COLOR));
            };

            if (hasPart) {
                preview.method_10852(spacer(previousElement, element));
            }

            preview.method_10852(part);
            hasPart = true;
            previousElement = element;
        }

        return preview;
    }

    public static boolean hasAlphaMark(Pokemon pokemon) {
        if (pokemon == null) {
            return false;
        }

        Mark activeMark = pokemon.getActiveMark();
        return activeMark != null && ALPHA_MARK_ID.equals(activeMark.method_15434());
    }

    /**
     * Bit layout: bit 0 holds the reveal-unknown-names setting, bit 1 the alpha mark and bit 2 a
     * shown shiny. From bit 5 up it holds the gender ordinal plus one, so a null gender or a
     * disabled gender suffix leaves those bits zero. Example: reveal on, alpha, not shiny and
     * gender ordinal 0 give 1 | 2 | 32 = 35. Size is not part of the signature.
     */
    public static long unknownSuffixSignature(Pokemon pokemon) {
        long signature = CatchIndicatorClientConfig.revealUnknownNames() ? 1L : 0L;
        if (pokemon == null) {
            return signature;
        }

        if (hasAlphaMark(pokemon)) {
            signature |= 1L << 1;
        }
        if (CatchIndicatorClientConfig.showShinySuffix() && pokemon.getShiny()) {
            signature |= 1L << 2;
        }
        if (CatchIndicatorClientConfig.showGenderSuffix()) {
            Gender gender = pokemon.getGender();
            if (gender != null) {
                signature |= ((long) (gender.ordinal() + 1)) << 5;
            }
        }
        return signature;
    }

    private static class_2561 iconGlyph(String glyph) {
        return class_2561.method_43470(glyph)
            .method_27694(style -> style.method_27704(CatchIndicatorClientConfig.getIconFont()).method_36139(0xFFFFFF));
    }

    /**
     * Returns null when the size suffix is disabled or the Pokemon has no size category, so
     * composeDisplayName skips the part.
     */
    private static class_2561 sizeSuffix(Pokemon pokemon) {
        if (!CatchIndicatorClientConfig.showSizeSuffix()) {
            return null;
        }

        PokemonSizeCategory category = pokemon.getSizeCategory();
        if (category == null) {
            return null;
        }

        return class_2561.method_43471(PokemonSize.translationKey(pokemon))
            .method_27694(style -> style.method_36139(sizeColor(category)));
    }

    private static int sizeColor(PokemonSizeCategory category) {
        return switch (category) {
            case XS -> SIZE_XS_COLOR;
            case S -> SIZE_S_COLOR;
            case M -> SIZE_M_COLOR;
            case L -> SIZE_L_COLOR;
            case XL -> SIZE_XL_COLOR;
        };
    }

    /**
     * Only male and female produce a symbol; genderless, null and any other value return null.
     */
    private static class_2561 genderSuffix(Pokemon pokemon) {
        if (!CatchIndicatorClientConfig.showGenderSuffix()) {
            return null;
        }

        Gender gender = pokemon.getGender();
        if (gender == null || gender == Gender.GENDERLESS) {
            return null;
        }

        if (gender == Gender.MALE) {
            return class_2561.method_43470("♂").method_27694(style -> style.method_36139(MALE_COLOR));
        }
        if (gender == Gender.FEMALE) {
            return class_2561.method_43470("♀").method_27694(style -> style.method_36139(FEMALE_COLOR));
        }

        return null;
    }

    /**
     * A plain space always sits next to the name, while two icon parts are separated by the
     * compact glyph in the icon font.
     */
    private static class_2561 spacer(DisplayElement previous, DisplayElement current) {
        if (previous == DisplayElement.NAME || current == DisplayElement.NAME) {
            return class_2561.method_43470(" ");
        }
        return class_2561.method_43470(COMPACT_SPACE_GLYPH).method_27694(style -> style.method_27704(CatchIndicatorClientConfig.getIconFont()));
    }
}
