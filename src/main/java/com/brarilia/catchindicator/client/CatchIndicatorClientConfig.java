/*
 * Holds the client settings for the caught indicator in static volatile fields, reads them from a
 * key=value text file and writes them back. load must run first. It records the file path that the
 * no-argument save reuses, parses the file into a map, checks each value against its default and
 * migrates retired keys and old display orders. It then applies all values at once and rewrites
 * the file when anything was missing, invalid or outdated. Setters change values in memory only,
 * and callers persist them with save. The ordered list of ball styles drives the icon glyph codes,
 * the item lookups and the English ball names.
 */
package com.brarilia.catchindicator.client;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, and the private constructor keeps the class from being instantiated.
 */
public final class CatchIndicatorClientConfig {
    public static final String FILE_NAME = "catchindicator-client.cfg";
    public static final boolean DEFAULT_ENABLED = true;
    public static final boolean DEFAULT_REVEAL_UNKNOWN_NAMES = false;
    public static final boolean DEFAULT_DISCOVERY_POPUPS = false;
    public static final boolean DEFAULT_SHOW_SHINY_SUFFIX = true;
    public static final boolean DEFAULT_SHOW_SIZE_SUFFIX = false;
    public static final boolean DEFAULT_SHOW_GENDER_SUFFIX = true;
    public static final boolean DEFAULT_USE_PARTY_CAUGHT_BALL = true;
    /**
     * An earlier default order. During load, a file whose six positions match it exactly is reset
     * to DEFAULT_DISPLAY_ORDER.
     */
    private static final List<DisplayElement> PREVIOUS_DEFAULT_DISPLAY_ORDER = List.of(
            DisplayElement.BALL,
            DisplayElement.NAME,
            DisplayElement.ALPHA,
            DisplayElement.SHINY,
            DisplayElement.SIZE,
            DisplayElement.GENDER
    );
    /**
     * An older default order, migrated the same way. It differs from the current default only in
     * putting GENDER fifth and SIZE sixth.
     */
    private static final List<DisplayElement> LEGACY_DEFAULT_DISPLAY_ORDER = List.of(
            DisplayElement.SHINY,
            DisplayElement.ALPHA,
            DisplayElement.BALL,
            DisplayElement.NAME,
            DisplayElement.GENDER,
            DisplayElement.SIZE
    );
    /**
     * The current default order. Its size, 6, is the upper bound for every position, and an
     * element's index here breaks ties when two elements share a position.
     */
    public static final List<DisplayElement> DEFAULT_DISPLAY_ORDER = List.of(
            DisplayElement.SHINY,
            DisplayElement.ALPHA,
            DisplayElement.BALL,
            DisplayElement.NAME,
            DisplayElement.SIZE,
            DisplayElement.GENDER
    );
    public static final String DEFAULT_STYLE = "style_1";
    /**
     * Order matters: an entry's index sets its glyph code in createCaughtIconGlyphs and its place
     * in getSupportedBallItems. Each entry is either ball_<item id> or one of the six style_N
     * aliases resolved in getCobblemonBallItemId. Appending keeps existing glyphs, while inserting
     * in the middle shifts every later glyph.
     */
    public static final List<String> SUPPORTED_STYLE_ORDER = List.of(
        "style_1",
        "ball_great_ball",
        "ball_ultra_ball",
        "style_6",
        "ball_premier_ball",
        "ball_safari_ball",
        "ball_fast_ball",
        "ball_level_ball",
        "ball_lure_ball",
        "ball_heavy_ball",
        "ball_love_ball",
        "ball_friend_ball",
        "ball_moon_ball",
        "ball_sport_ball",
        "ball_net_ball",
        "ball_dive_ball",
        "ball_nest_ball",
        "ball_repeat_ball",
        "ball_timer_ball",
        "style_5",
        "ball_dusk_ball",
        "ball_heal_ball",
        "ball_quick_ball",
        "style_4",
        "ball_park_ball",
        "ball_dream_ball",
        "ball_beast_ball",
        "style_2",
        "style_3",
        "ball_roseate_ball",
        "ball_citrine_ball",
        "ball_slate_ball",
        "ball_ancient_poke_ball",
        "ball_ancient_great_ball",
        "ball_ancient_ultra_ball",
        "ball_ancient_azure_ball",
        "ball_ancient_verdant_ball",
        "ball_ancient_roseate_ball",
        "ball_ancient_citrine_ball",
        "ball_ancient_slate_ball",
        "ball_ancient_heavy_ball",
        "ball_ancient_leaden_ball",
        "ball_ancient_jet_ball",
        "ball_ancient_feather_ball",
        "ball_ancient_wing_ball",
        "ball_ancient_gigaton_ball",
        "ball_ancient_origin_ball",
        "ball_ancient_ivory_ball"
    );
    /**
     * A set view used for membership checks on normalized style strings.
     */
    public static final Set<String> SUPPORTED_STYLES = Set.copyOf(SUPPORTED_STYLE_ORDER);

    private static final Logger LOGGER = LoggerFactory.getLogger("catchindicator");
    /**
     * Both maps are built from SUPPORTED_STYLE_ORDER, so they must stay declared below it. Static
     * fields initialize top to bottom, and from an earlier position they would see a null list.
     */
    private static final Map<String, Character> CAUGHT_ICON_GLYPHS = createCaughtIconGlyphs();
    private static final Map<String, String> STYLE_BY_BALL_NAME = createStyleByBallName();

    /**
     * These fields are volatile so a value set on one thread is seen by readers on others. Each
     * field is replaced whole rather than mutated.
     */
    private static volatile boolean enabled = DEFAULT_ENABLED;
    private static volatile String iconStyle = DEFAULT_STYLE;
    private static volatile boolean revealUnknownNames = DEFAULT_REVEAL_UNKNOWN_NAMES;
    private static volatile boolean discoveryPopups = DEFAULT_DISCOVERY_POPUPS;
    private static volatile boolean showShinySuffix = DEFAULT_SHOW_SHINY_SUFFIX;
    private static volatile boolean showSizeSuffix = DEFAULT_SHOW_SIZE_SUFFIX;
    private static volatile boolean showGenderSuffix = DEFAULT_SHOW_GENDER_SUFFIX;
    private static volatile boolean usePartyCaughtBall = DEFAULT_USE_PARTY_CAUGHT_BALL;
    /**
     * Maps each element to its 1-based position and always holds an immutable copy. displayOrder
     * is the sorted list derived from it, so refreshDisplayOrder must run after every change.
     */
    private static volatile Map<DisplayElement, Integer> displayOrderPositions = createDefaultDisplayOrderPositions();
    private static volatile List<DisplayElement> displayOrder = DEFAULT_DISPLAY_ORDER;
    /**
     * Raw lines with unrecognized keys from the last load, written back unchanged at the end of
     * each save. load clears the list first so lines do not pile up across reloads.
     */
    private static final List<String> unknownConfigLines = new ArrayList<>();
    /**
     * Keys that load reads or deliberately retires. The retired keys (alpha, special, nameplate
     * and map label) are listed so they are not copied into unknownConfigLines, and they therefore
     * vanish on the next save.
     */
    private static final Set<String> KNOWN_KEYS = Set.of(
            "enabled",
            "caught_icon_style",
            "reveal_unknown_names",
            "discovery_popups",
            "show_shiny_suffix",
            "show_alpha_suffix",
            "show_special_suffix",
            "show_size_suffix",
            "show_gender_suffix",
            "use_party_caught_ball",
            "display_order_ball",
            "display_order_name",
            "display_order_alpha",
            "display_order_shiny",
            "display_order_special",
            "display_order_size",
            "display_order_gender",
            "nameplate_max_distance",
            "nameplate_only_when_looked_at",
            "show_map_labels"
    );
    /**
     * Set by load and used by the no-argument save; it stays null until load runs.
     */
    private static volatile Path configPath;

    private CatchIndicatorClientConfig() {
    }

    /**
     * Any absent or invalid setting falls back to its default. A missing or unreadable file yields
     * all defaults and triggers a save that creates the file.
     */
    public static void load(Path configDir) {
        Objects.requireNonNull(configDir, "configDir");
        Path path = configDir.resolve(FILE_NAME);
        configPath = path;

        boolean needsSave = false;
        Map<String, String> data = new HashMap<>();
        unknownConfigLines.clear();

        if (Files.exists(path)) {
            try {
                for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                    String trimmed = line.trim();
                    // Skipping // lines means the comment lines written by save are never read
                    // back as settings.
                    if (trimmed.isEmpty() || trimmed.startsWith("//")) {
                        continue;
                    }
                    int idx = trimmed.indexOf('=');
                    // Drops lines with no '=', an empty key (idx 0) or nothing after '='. For
                    // example "enabled=" and "=true" are ignored, while "enabled = true" gives key
                    // enabled and value true. A later duplicate of a key overwrites the earlier
                    // one.
                    if (idx <= 0 || idx == trimmed.length() - 1) {
                        continue;
                    }
                    String key = trimmed.substring(0, idx).trim();
                    String value = trimmed.substring(idx + 1).trim();
                    if (!key.isEmpty()) {
                        data.put(key, value);
                        if (!KNOWN_KEYS.contains(key)) {
                            // Stores the original, untrimmed line so save writes it back exactly
                            // as found.
                            unknownConfigLines.add(line);
                        }
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Failed to read config {}, using defaults.", path, e);
                // readAllLines fails before any line is processed, so data stays empty, every
                // default applies and the file is rewritten.
                needsSave = true;
            }
        } else {
            needsSave = true;
        }

        // Retired keys force a rewrite. Because they are in KNOWN_KEYS they are not preserved, so
        // the new file drops them.
        if (data.containsKey("show_special_suffix")
                || data.containsKey("show_alpha_suffix")
                || data.containsKey("display_order_special")
                || data.containsKey("nameplate_max_distance")
                || data.containsKey("nameplate_only_when_looked_at")
                || data.containsKey("show_map_labels")) {
            needsSave = true;
        }
        List<String> invalidKeys = new ArrayList<>();
        boolean loadedEnabled = getBoolean(data, "enabled", DEFAULT_ENABLED, invalidKeys);
        // The style is only normalized here; the SUPPORTED_STYLES check further down decides
        // whether it is kept.
        String loadedStyle = getString(data, "caught_icon_style", DEFAULT_STYLE);
        String normalizedStyle = normalizeStyle(loadedStyle);
        boolean loadedRevealUnknownNames = getBoolean(data, "reveal_unknown_names", DEFAULT_REVEAL_UNKNOWN_NAMES, invalidKeys);
        boolean loadedDiscoveryPopups = getBoolean(data, "discovery_popups", DEFAULT_DISCOVERY_POPUPS, invalidKeys);
        boolean loadedShowShinySuffix = getBoolean(data, "show_shiny_suffix", DEFAULT_SHOW_SHINY_SUFFIX, invalidKeys);
        boolean loadedShowSizeSuffix = getBoolean(data, "show_size_suffix", DEFAULT_SHOW_SIZE_SUFFIX, invalidKeys);
        boolean loadedShowGenderSuffix = getBoolean(data, "show_gender_suffix", DEFAULT_SHOW_GENDER_SUFFIX, invalidKeys);
        boolean loadedUsePartyCaughtBall = getBoolean(data, "use_party_caught_ball", DEFAULT_USE_PARTY_CAUGHT_BALL, invalidKeys);
        EnumMap<DisplayElement, Integer> loadedDisplayOrderPositions = createDefaultDisplayOrderPositions();
        // A missing position key forces a save so every position gets written out. That element's
        // value then stays at its default from createDefaultDisplayOrderPositions.
        for (DisplayElement element : DisplayElement.values()) {
            String orderKey = "display_order_" + element.name().toLowerCase(Locale.ROOT);
            if (!data.containsKey(orderKey)) {
                needsSave = true;
            }
            loadedDisplayOrderPositions.put(element, getDisplayOrderPosition(data, element,
                    loadedDisplayOrderPositions.get(element), invalidKeys));
        }
        // Resets the order to the current default only when all six position keys are present and
        // match one of the two earlier defaults exactly. For example, shiny=1, alpha=2, ball=3,
        // name=4, gender=5, size=6 matches the legacy order and becomes size=5, gender=6. A user
        // order that differs in any position is kept.
        if (hasCompleteDisplayOrderConfig(data)
                && (hasOrderPositions(loadedDisplayOrderPositions, PREVIOUS_DEFAULT_DISPLAY_ORDER)
                || hasOrderPositions(loadedDisplayOrderPositions, LEGACY_DEFAULT_DISPLAY_ORDER))) {
            loadedDisplayOrderPositions = createDefaultDisplayOrderPositions();
            needsSave = true;
        }
        if (!SUPPORTED_STYLES.contains(normalizedStyle)) {
            LOGGER.warn("Unsupported icon style '{}'; falling back to {}.", loadedStyle, DEFAULT_STYLE);
            normalizedStyle = DEFAULT_STYLE;
            needsSave = true;
        }
        if (!invalidKeys.isEmpty()) {
            LOGGER.warn("Invalid config value(s) in {} for {}; defaults were used.", path, invalidKeys);
            needsSave = true;
        }

        // Fields are assigned only after every value has been parsed and checked, so no field ever
        // receives an unchecked value.
        enabled = loadedEnabled;
        iconStyle = normalizedStyle;
        revealUnknownNames = loadedRevealUnknownNames;
        discoveryPopups = loadedDiscoveryPopups;
        showShinySuffix = loadedShowShinySuffix;
        showSizeSuffix = loadedShowSizeSuffix;
        showGenderSuffix = loadedShowGenderSuffix;
        usePartyCaughtBall = loadedUsePartyCaughtBall;
        displayOrderPositions = Map.copyOf(loadedDisplayOrderPositions);
        // This must run before save, which reads positions through displayOrder.
        refreshDisplayOrder();

        if (needsSave) {
            save(path);
        }
    }

    /**
     * The declaration order is not the display order, which comes from DEFAULT_DISPLAY_ORDER and
     * the stored positions. Each lowercased constant name forms a display_order_<name> key, so
     * renaming a constant changes the config key.
     */
    public enum DisplayElement {
        BALL,
        NAME,
        ALPHA,
        SHINY,
        SIZE,
        GENDER
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Disabling clears the toast, name refresh, name cache and Pokédex caches through
     * clearClientRuntimeState. Enabling marks every cached name dirty instead.
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            clearClientRuntimeState();
        } else {
            PokemonNameCache.markAllDirty();
        }
    }

    public static String getIconStyle() {
        return iconStyle;
    }

    /**
     * Normalizes before checking, so " Ball_Great_Ball " becomes "ball_great_ball". An unsupported
     * value resets the style to DEFAULT_STYLE rather than keeping the previous one.
     */
    public static void setIconStyle(String style) {
        String normalized = normalizeStyle(style);
        if (!SUPPORTED_STYLES.contains(normalized)) {
            LOGGER.warn("Unsupported icon style '{}'; falling back to {}.", style, DEFAULT_STYLE);
            iconStyle = DEFAULT_STYLE;
            return;
        }
        iconStyle = normalized;
    }

    public static boolean revealUnknownNames() {
        return revealUnknownNames;
    }

    public static void setRevealUnknownNames(boolean value) {
        revealUnknownNames = value;
    }

    public static boolean discoveryPopups() {
        return discoveryPopups;
    }

    /**
     * Turning popups off also clears any pending toasts held by DiscoveryToastManager.
     */
    public static void setDiscoveryPopups(boolean value) {
        discoveryPopups = value;
        if (!value) {
            DiscoveryToastManager.clear();
        }
    }

    public static boolean showGenderSuffix() {
        return showGenderSuffix;
    }

    public static void setShowGenderSuffix(boolean value) {
        showGenderSuffix = value;
    }

    public static boolean usePartyCaughtBall() {
        return usePartyCaughtBall;
    }

    public static void setUsePartyCaughtBall(boolean value) {
        usePartyCaughtBall = value;
    }

    /**
     * Returns true when entity or client.field_1724 is null. Otherwise it returns true only when
     * client.field_1765 is a class_3966 whose method_17782 is this same entity object, compared by
     * reference.
     */
    public static boolean shouldShowWorldNameplate(class_1297 entity) {
        if (entity == null) {
            return true;
        }
        class_310 client = class_310.method_1551();
        return client.field_1724 == null || client.field_1765 instanceof class_3966 hit
                && hit.method_17782() == entity;
    }

    public static boolean showShinySuffix() {
        return showShinySuffix;
    }

    public static void setShowShinySuffix(boolean value) {
        showShinySuffix = value;
    }

    public static boolean showSizeSuffix() {
        return showSizeSuffix;
    }

    public static void setShowSizeSuffix(boolean value) {
        showSizeSuffix = value;
    }

    public static List<String> getSupportedStyleOrder() {
        return SUPPORTED_STYLE_ORDER;
    }

    public static List<DisplayElement> getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Gives the element's 1-based index in the sorted order, which can differ from its stored
     * position when two stored positions collide. An element absent from displayOrder falls back
     * to its default position.
     */
    public static int getDisplayOrderPosition(DisplayElement element) {
        int index = displayOrder.indexOf(element);
        return index < 0 ? DEFAULT_DISPLAY_ORDER.indexOf(element) + 1 : index + 1;
    }

    public static int getDefaultDisplayOrderPosition(DisplayElement element) {
        return DEFAULT_DISPLAY_ORDER.indexOf(element) + 1;
    }

    /**
     * Clamps the position into 1..6, so 0 becomes 1 and 9 becomes 6. Other elements keep their
     * positions, so duplicates can occur and refreshDisplayOrder breaks ties by default index.
     * Putting SIZE at 1 while SHINY is also 1 gives SHINY, SIZE, ALPHA, BALL, NAME, GENDER.
     */
    public static void setDisplayOrderPosition(DisplayElement element, int position) {
        if (element == null) {
            return;
        }
        // Builds a fresh EnumMap and publishes an immutable copy, so readers never see a map
        // change under them.
        EnumMap<DisplayElement, Integer> nextPositions = new EnumMap<>(displayOrderPositions);
        nextPositions.put(element, Math.max(1, Math.min(DEFAULT_DISPLAY_ORDER.size(), position)));
        displayOrderPositions = Map.copyOf(nextPositions);
        refreshDisplayOrder();
    }

    /**
     * Builds a full permutation: nulls and repeats in the given order are dropped, then missing
     * elements are appended in default order. For example, [NAME, NAME, null, BALL] gives NAME,
     * BALL, SHINY, ALPHA, SIZE, GENDER at positions 1 to 6.
     */
    public static void setDisplayOrder(List<DisplayElement> order) {
        if (order == null) {
            return;
        }
        List<DisplayElement> completeOrder = new ArrayList<>(DEFAULT_DISPLAY_ORDER.size());
        Set<DisplayElement> seen = new HashSet<>();
        for (DisplayElement element : order) {
            if (element != null && seen.add(element)) {
                completeOrder.add(element);
            }
        }
        for (DisplayElement element : DEFAULT_DISPLAY_ORDER) {
            if (seen.add(element)) {
                completeOrder.add(element);
            }
        }
        EnumMap<DisplayElement, Integer> nextPositions = new EnumMap<>(DisplayElement.class);
        for (int index = 0; index < completeOrder.size(); index++) {
            nextPositions.put(completeOrder.get(index), index + 1);
        }
        displayOrderPositions = Map.copyOf(nextPositions);
        refreshDisplayOrder();
    }

    /**
     * Glyphs from getCaughtIconGlyph are meant to be drawn with this font id.
     */
    public static class_2960 getIconFont() {
        return class_2960.method_60654("catchindicator:ball_variants");
    }

    /**
     * The glyph code is 0xA002 plus the style's index in SUPPORTED_STYLE_ORDER. 0xA002, which is
     * style_1's code, serves as the fallback.
     */
    public static char getCaughtIconGlyph() {
        return CAUGHT_ICON_GLYPHS.getOrDefault(iconStyle, '\uA002');
    }

    /**
     * The argument is not normalized, so it must match a list entry exactly. An unknown style
     * falls back to the current style's glyph, not to style_1's.
     */
    public static char getCaughtIconGlyph(String style) {
        if (style == null) {
            return getCaughtIconGlyph();
        }
        return CAUGHT_ICON_GLYPHS.getOrDefault(style, getCaughtIconGlyph());
    }

    /**
     * Follows SUPPORTED_STYLE_ORDER and drops any style for which getBallItem returns
     * class_1802.field_8162, which happens when getCobblemonBallItemId gives null.
     */
    public static List<class_1792> getSupportedBallItems() {
        return SUPPORTED_STYLE_ORDER.stream()
            .map(CatchIndicatorClientConfig::getBallItem)
            .filter(item -> item != class_1802.field_8162)
            .toList();
    }

    /**
     * Looks the item up under the cobblemon namespace: style_4 becomes cobblemon:cherish_ball, and
     * ball_net_ball becomes cobblemon:net_ball.
     */
    public static class_1792 getBallItem(String style) {
        String itemId = getCobblemonBallItemId(style);
        return itemId == null ? class_1802.field_8162 :
            class_7923.field_41178.method_10223(class_2960.method_60654("cobblemon:" + itemId));
    }

    /**
     * Needs an exact, case-sensitive name as built by getCobblemonBallEnglishName, such as "Great
     * Ball". Unknown names give null, unlike getBallItem's class_1802.field_8162.
     */
    public static class_1792 getBallItemByEnglishName(String ballName) {
        String style = STYLE_BY_BALL_NAME.get(ballName);
        return style == null ? null : getBallItem(style);
    }

    /**
     * Returns an empty string for null or class_1802.field_8162. An item that maps to no supported
     * style returns its full id text instead of a name.
     */
    public static String getEnglishBallName(class_1792 item) {
        if (item == null || item == class_1802.field_8162) {
            return "";
        }
        String style = getStyleForCaughtBall(class_7923.field_41178.method_10221(item));
        return style == null ? class_7923.field_41178.method_10221(item).toString() : getCobblemonBallEnglishName(style);
    }

    /**
     * Items outside the supported styles leave the current style unchanged, unlike setIconStyle,
     * which resets it to the default.
     */
    public static void setIconStyleByBallItem(class_1792 item) {
        if (item == null || item == class_1802.field_8162) {
            return;
        }
        String style = getStyleForCaughtBall(class_7923.field_41178.method_10221(item));
        if (style != null) {
            setIconStyle(style);
        }
    }

    /**
     * The inverse of getStyleForCaughtBall. It strips the ball_ prefix or resolves one of the six
     * style_N aliases, and any other text gives null.
     */
    public static String getCobblemonBallItemId(String style) {
        if (style == null) {
            return null;
        }
        if (style.startsWith("ball_")) {
            return style.substring("ball_".length());
        }
        return switch (style) {
            case "style_1" -> "poke_ball";
            case "style_2" -> "azure_ball";
            case "style_3" -> "verdant_ball";
            case "style_4" -> "cherish_ball";
            case "style_5" -> "luxury_ball";
            case "style_6" -> "master_ball";
            default -> null;
        };
    }

    /**
     * Accepts only ids in the cobblemon namespace. The six alias paths map to style_N and every
     * other path to ball_<path>, which must then be in SUPPORTED_STYLES. So cobblemon:great_ball
     * gives ball_great_ball, cobblemon:poke_ball gives style_1, and an unlisted path gives null.
     */
    public static String getStyleForCaughtBall(class_2960 ballId) {
        if (ballId == null || !"cobblemon".equals(ballId.method_12836())) {
            return null;
        }
        String style = switch (ballId.method_12832()) {
            case "poke_ball" -> "style_1";
            case "azure_ball" -> "style_2";
            case "verdant_ball" -> "style_3";
            case "cherish_ball" -> "style_4";
            case "luxury_ball" -> "style_5";
            case "master_ball" -> "style_6";
            default -> "ball_" + ballId.method_12832();
        };
        return SUPPORTED_STYLES.contains(style) ? style : null;
    }

    /**
     * Capitalizes the first letter of each underscore-separated word of the item id and writes
     * poke as Poké. ball_ancient_poke_ball gives "Ancient Poké Ball" and style_2 gives "Azure
     * Ball". A style with no item id is returned unchanged.
     */
    public static String getCobblemonBallEnglishName(String style) {
        String itemId = getCobblemonBallItemId(style);
        if (itemId == null) {
            return style;
        }
        StringBuilder name = new StringBuilder();
        for (String word : itemId.split("_")) {
            if (!name.isEmpty()) {
                name.append(' ');
            }
            if ("poke".equals(word)) {
                name.append("Poké");
            } else {
                name.append(word.substring(0, 1).toUpperCase(Locale.ROOT))
                        .append(word.substring(1));
            }
        }
        return name.toString();
    }

    /**
     * A reverse index from English name to style, built during class initialization for
     * getBallItemByEnglishName.
     */
    private static Map<String, String> createStyleByBallName() {
        Map<String, String> stylesByName = new HashMap<>();
        for (String style : SUPPORTED_STYLE_ORDER) {
            stylesByName.put(getCobblemonBallEnglishName(style), style);
        }
        return Map.copyOf(stylesByName);
    }

    /**
     * Assigns consecutive codes in list order: style_1 gets 0xA002, ball_great_ball 0xA003 and
     * ball_ultra_ball 0xA004.
     */
    private static Map<String, Character> createCaughtIconGlyphs() {
        Map<String, Character> glyphs = new HashMap<>();
        for (int index = 0; index < SUPPORTED_STYLE_ORDER.size(); index++) {
            glyphs.put(SUPPORTED_STYLE_ORDER.get(index), (char) (0xA002 + index));
        }
        return Map.copyOf(glyphs);
    }

    /**
     * Treats null or blank input as the default style, not as an error.
     */
    private static String normalizeStyle(String style) {
        if (style == null || style.isBlank()) {
            return DEFAULT_STYLE;
        }
        return style.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Accepts true or false in any letter case, with surrounding spaces. Any other value records
     * the key in invalidKeys and returns the fallback, while a missing key is not counted as
     * invalid.
     */
    private static boolean getBoolean(Map<String, String> data, String key, boolean fallback, List<String> invalidKeys) {
        if (data == null || !data.containsKey(key)) {
            return fallback;
        }
        String raw = data.get(key);
        if (raw == null) {
            return fallback;
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        if ("true".equals(normalized)) {
            return true;
        }
        if ("false".equals(normalized)) {
            return false;
        }
        if (invalidKeys != null) {
            invalidKeys.add(key);
        }
        return fallback;
    }

    /**
     * Accepts 1 to 6, and 7 only while the retired display_order_special key is still in the file.
     * Non-numeric or out-of-range values are reported in invalidKeys and replaced by the fallback.
     */
    private static int getDisplayOrderPosition(Map<String, String> data, DisplayElement element, int fallback,
            List<String> invalidKeys) {
        String raw = getString(data, "display_order_" + element.name().toLowerCase(Locale.ROOT), null);
        if (raw == null) {
            return fallback;
        }
        try {
            int position = Integer.parseInt(raw.trim());
            int maxPosition = DEFAULT_DISPLAY_ORDER.size()
                    + (data.containsKey("display_order_special") ? 1 : 0);
            if (position >= 1 && position <= maxPosition) {
                return position;
            }
        } catch (NumberFormatException ex) {
            // fall through and use the default position
        }
        if (invalidKeys != null) {
            invalidKeys.add("display_order_" + element.name().toLowerCase(Locale.ROOT));
        }
        return fallback;
    }

    /**
     * Positions 1 to 6 in DEFAULT_DISPLAY_ORDER order. The map is returned mutable so load can
     * overwrite entries.
     */
    private static EnumMap<DisplayElement, Integer> createDefaultDisplayOrderPositions() {
        EnumMap<DisplayElement, Integer> positions = new EnumMap<>(DisplayElement.class);
        for (int index = 0; index < DEFAULT_DISPLAY_ORDER.size(); index++) {
            positions.put(DEFAULT_DISPLAY_ORDER.get(index), index + 1);
        }
        return positions;
    }

    /**
     * True only when all six current position keys are present, whatever their values.
     */
    private static boolean hasCompleteDisplayOrderConfig(Map<String, String> data) {
        return DEFAULT_DISPLAY_ORDER.stream()
                .allMatch(element -> data.containsKey("display_order_" + element.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * True when each element of expectedOrder sits at its index plus one. Objects.equals treats a
     * missing entry as a mismatch.
     */
    private static boolean hasOrderPositions(Map<DisplayElement, Integer> positions, List<DisplayElement> expectedOrder) {
        for (int index = 0; index < expectedOrder.size(); index++) {
            if (!Objects.equals(positions.get(expectedOrder.get(index)), index + 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts by stored position, then by default index for ties, so the result holds each of the
     * six elements once even when positions repeat.
     */
    private static void refreshDisplayOrder() {
        displayOrder = DEFAULT_DISPLAY_ORDER.stream()
                .sorted(Comparator.comparingInt(displayOrderPositions::get)
                        .thenComparingInt(DEFAULT_DISPLAY_ORDER::indexOf))
                .toList();
    }

    private static String getString(Map<String, String> data, String key, String fallback) {
        if (data == null || !data.containsKey(key)) {
            return fallback;
        }
        String value = data.get(key);
        return value != null ? value : fallback;
    }

    /**
     * Only logs a warning when load has not run yet.
     */
    public static void save() {
        if (configPath == null) {
            LOGGER.warn("Config path not initialized; cannot save config.");
            return;
        }
        save(configPath);
    }

    /**
     * Writes to a .tmp sibling and then moves it over the target, so a write that fails partway
     * leaves the previous file in place. If the atomic move throws, a plain replacing move is
     * tried. Any I/O failure is logged, and the in-memory settings stay as they are.
     */
    private static void save(Path path) {
        // For catchindicator-client.cfg the temporary file is catchindicator-client.cfg.tmp in the
        // same directory.
        Path tempPath = path.resolveSibling(path.getFileName() + ".tmp");
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(tempPath, StandardCharsets.UTF_8)) {
                writer.write("// Catch Indicator client config\n");
                writer.write("// Each setting is a key=value pair.\n");
                writer.write("//\n");
                writer.write("// enabled: true or false\n");
                writer.write("enabled=" + enabled + "\n");
                writer.write("//\n");
                writer.write("// reveal_unknown_names: true or false\n");
                writer.write("// If true, unknown species will show their real name instead of ???\n");
                writer.write("reveal_unknown_names=" + revealUnknownNames + "\n");
                writer.write("//\n");
                writer.write("// discovery_popups: true or false\n");
                writer.write("// If true, shows a popup when you discover a new species or form\n");
                writer.write("discovery_popups=" + discoveryPopups + "\n");
                writer.write("//\n");
                writer.write("// show_shiny_suffix: true or false\n");
                writer.write("// If true, appends a shiny marker before the other suffixes\n");
                writer.write("show_shiny_suffix=" + showShinySuffix + "\n");
                writer.write("//\n");
                writer.write("// show_size_suffix: true or false\n");
                writer.write("// If true, appends Cobblemon's native XS/S/M/L/XL size category\n");
                writer.write("show_size_suffix=" + showSizeSuffix + "\n");
                writer.write("//\n");
                writer.write("// show_gender_suffix: true or false\n");
                writer.write("// If true, appends the Pokemon gender after the displayed name\n");
                writer.write("show_gender_suffix=" + showGenderSuffix + "\n");
                writer.write("//\n");
                writer.write("// use_party_caught_ball: true or false\n");
                writer.write("// If true, uses each party Pokemon's recorded capture ball\n");
                writer.write("use_party_caught_ball=" + usePartyCaughtBall + "\n");
                writer.write("//\n");
                writer.write("// Display element positions: 1 is first; 6 is last.\n");
                // Positions come from the sorted displayOrder, so repeated stored positions are
                // written out as distinct numbers 1 to 6.
                for (DisplayElement element : DEFAULT_DISPLAY_ORDER) {
                    writer.write("display_order_" + element.name().toLowerCase(Locale.ROOT)
                            + "=" + getDisplayOrderPosition(element) + "\n");
                }
                writer.write("//\n");
                writer.write("// caught_icon_style: choose one of the styles below\n");
                writer.write("// style_1: Classic Pokeball\n");
                writer.write("// style_2: Blue Pokeball\n");
                writer.write("// style_3: Green Pokeball\n");
                writer.write("// style_4: Cherish Ball\n");
                writer.write("// style_5: Luxury Ball\n");
                writer.write("// style_6: Master Ball\n");
                writer.write("// ball_<name>: Cobblemon Poké Ball item variants\n");
                writer.write("caught_icon_style=" + iconStyle + "\n");
                // Unknown lines go last, after a comment line, and are read in again on the next
                // load.
                if (!unknownConfigLines.isEmpty()) {
                    writer.write("//\n");
                    writer.write("// Unknown settings preserved from the previous file\n");
                    for (String line : unknownConfigLines) {
                        writer.write(line);
                        writer.write("\n");
                    }
                }
            }
            try {
                Files.move(tempPath, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveFailure) {
                Files.move(tempPath, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to write config {}.", path, e);
        }
    }

    /**
     * Its only caller is setEnabled(false).
     */
    private static void clearClientRuntimeState() {
        DiscoveryToastManager.clear();
        PokemonNameRefreshScheduler.clear();
        PokemonNameCache.clear();
        PokedexRefreshManager.clearClientCache();
    }
}
