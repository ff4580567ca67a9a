/*
 * Caches nameplate text per entity in a weakly keyed map. Each entry holds plain and titled base
 * names, their decorated forms, the last discovery status, a dirty flag, a refresh time and a
 * species id. getOrCreate records the latest base name. While the status is UNKNOWN, it also
 * rebuilds the "???" or grey-italic decorated names, but only when the entry was invalidated or
 * the suffix signature changed. markDirtyForSpecies, markAllDirty and
 * applyRevealUnknownNamesSetting flag entries, and callers read isDirty and store status,
 * decorated names and refresh times through the setters.
 */
package com.brarilia.catchindicator.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_2561;

public final class PokemonNameCache {
    private static final Map<class_1297, CacheEntry> CACHE = new WeakHashMap<>();
    /**
     * Grey used for revealed names of undiscovered entities.
     */
    private static final int REVEALED_UNKNOWN_COLOR = 0xA8A8A8;

    private PokemonNameCache() {
    }

    public enum NameContext {
        PLAIN,
        TITLED
    }

    public static CacheEntry getOrCreate(class_1297 entity, class_2561 baseName) {
        return getOrCreate(entity, baseName, NameContext.PLAIN);
    }

    public static CacheEntry getOrCreate(class_1297 entity, class_2561 baseName, NameContext context) {
        // A null context is treated as PLAIN.
        NameContext resolvedContext = context == null ? NameContext.PLAIN : context;
        CacheEntry entry = CACHE.get(entity);
        // New entries start UNKNOWN and dirty, and unknownDecorationInvalidated starts true, so
        // the first call builds the unknown decoration.
        if (entry == null) {
            entry = new CacheEntry();
            entry.lastStatus = DiscoveryStatus.UNKNOWN;
            entry.dirty = true;
            CACHE.put(entity, entry);
        }
        if (baseName != null) {
            entry.updateBaseName(resolvedContext, baseName);
        }
        // Entries with any other status keep whatever decorated name was stored through
        // setDecoratedName.
        if (entry.lastStatus == DiscoveryStatus.UNKNOWN) {
            // Non-Pokemon entities pass null to the signature helper.
            long signature = PokemonNameplateSuffixHelper.unknownSuffixSignature(
                entity instanceof PokemonEntity pokemonEntity ? pokemonEntity.getPokemon() : null
            );
            if (entry.shouldRebuildUnknownDecoration(signature)) {
                // Rebuilds every context that already has a base name, so plain and titled names
                // stay consistent.
                for (NameContext nameContext : NameContext.values()) {
                    class_2561 contextBaseName = entry.getBaseName(nameContext);
                    if (contextBaseName != null) {
                        entry.setDecoratedName(nameContext, buildUnknownDecoratedName(entity, contextBaseName));
                    }
                }
                // Storing the signature clears the invalidation, so later calls with the same
                // signature and no setDirty(true) skip the rebuild.
                entry.cacheUnknownDecorationSignature(signature);
            }
        }
        return entry;
    }

    /**
     * A null or empty set does nothing; otherwise each cached species id is compared both whole
     * and with its '#' part removed.
     */
    public static void markDirtyForSpecies(Set<String> speciesIds) {
        if (speciesIds == null || speciesIds.isEmpty()) {
            return;
        }
        for (CacheEntry entry : CACHE.values()) {
            if (entry == null) {
                continue;
            }
            String species = entry.speciesId;
            if (species == null) {
                continue;
            }
            String cachedSpeciesId = extractSpeciesId(species);
            // With cached id "abc#1", a set holding either "abc#1" or "abc" marks the entry dirty.
            if (speciesIds.contains(species) || speciesIds.contains(cachedSpeciesId)) {
                entry.setDirty(true);
            }
        }
    }

    public static void markAllDirty() {
        for (CacheEntry entry : CACHE.values()) {
            if (entry != null) {
                entry.setDirty(true);
            }
        }
    }

    public static void clear() {
        CACHE.clear();
    }

    /**
     * Returns the context's base name without suffixes; UNKNOWN entries give the grey-italic copy
     * or "???", depending on the current config. The fallback is used when there is no entry or no
     * base name for that context.
     */
    public static class_2561 getNameWithoutIndicators(class_1297 entity, NameContext context, class_2561 fallback) {
        CacheEntry entry = CACHE.get(entity);
        if (entry == null) {
            return fallback;
        }
        class_2561 baseName = entry.getBaseName(context);
        if (baseName == null) {
            return fallback;
        }
        if (entry.getLastStatus() == DiscoveryStatus.UNKNOWN) {
            return CatchIndicatorClientConfig.revealUnknownNames()
                ? baseName.method_27661().method_27694(style -> style.method_36139(REVEALED_UNKNOWN_COLOR).method_10978(true))
                : class_2561.method_43470("???");
        }
        return baseName;
    }

    /**
     * Rebuilds unknown entries' decorated names right away, reading the config inside
     * buildUnknownDecoratedName rather than the parameter.
     */
    public static void applyRevealUnknownNamesSetting(boolean reveal) {
        for (Map.Entry<class_1297, CacheEntry> cacheEntry : CACHE.entrySet()) {
            class_1297 entity = cacheEntry.getKey();
            CacheEntry entry = cacheEntry.getValue();
            if (entry == null || entry.lastStatus != DiscoveryStatus.UNKNOWN) {
                continue;
            }
            for (NameContext context : NameContext.values()) {
                class_2561 baseName = entry.getBaseName(context);
                if (baseName != null) {
                    entry.setDecoratedName(context, buildUnknownDecoratedName(entity, baseName));
                }
            }
            // Sets the field directly rather than through setDirty, so the stored signature stays
            // valid and getOrCreate does not rebuild again.
            entry.dirty = true;
        }
    }

    public static final class CacheEntry {
        private class_2561 decoratedName;
        private class_2561 titledDecoratedName;
        private DiscoveryStatus lastStatus;
        private boolean dirty;
        /**
         * Only stored here; callers set and read it to pace refreshes.
         */
        private long nextAllowedRefreshMillis;
        private class_2561 baseName;
        private class_2561 titledBaseName;
        /**
         * May hold a key with a '#' suffix, which markDirtyForSpecies strips before matching.
         */
        private String speciesId;
        private long unknownDecorationSignature;
        private boolean hasUnknownDecorationSignature;
        /**
         * Starts true so a fresh entry always builds its first unknown decoration.
         */
        private boolean unknownDecorationInvalidated = true;

        public class_2561 getDecoratedName() {
            return getDecoratedName(NameContext.PLAIN);
        }

        public class_2561 getDecoratedName(NameContext context) {
            return context == NameContext.TITLED ? titledDecoratedName : decoratedName;
        }

        public DiscoveryStatus getLastStatus() {
            return lastStatus;
        }

        public boolean isDirty() {
            return dirty;
        }

        public long getNextAllowedRefreshMillis() {
            return nextAllowedRefreshMillis;
        }

        public class_2561 getBaseName() {
            return getBaseName(NameContext.PLAIN);
        }

        public class_2561 getBaseName(NameContext context) {
            return context == NameContext.TITLED ? titledBaseName : baseName;
        }

        public String getSpeciesId() {
            return speciesId;
        }

        public void setDecoratedName(class_2561 decoratedName) {
            setDecoratedName(NameContext.PLAIN, decoratedName);
        }

        public void setDecoratedName(NameContext context, class_2561 decoratedName) {
            if (context == NameContext.TITLED) {
                this.titledDecoratedName = decoratedName;
            } else {
                this.decoratedName = decoratedName;
            }
        }

        public void setLastStatus(DiscoveryStatus lastStatus) {
            this.lastStatus = lastStatus;
        }

        /**
         * setDirty(true) also invalidates the unknown decoration, forcing a rebuild on the next
         * getOrCreate; false leaves that flag alone.
         */
        public void setDirty(boolean dirty) {
            this.dirty = dirty;
            if (dirty) {
                unknownDecorationInvalidated = true;
            }
        }

        public void setNextAllowedRefreshMillis(long nextAllowedRefreshMillis) {
            this.nextAllowedRefreshMillis = nextAllowedRefreshMillis;
        }

        public void setSpeciesId(String speciesId) {
            this.speciesId = speciesId;
        }

        /**
         * An equal name leaves the entry untouched; a first or changed name is stored and marks
         * the entry dirty.
         */
        void updateBaseName(NameContext context, class_2561 baseName) {
            class_2561 previous = getBaseName(context);
            if (previous == null || !previous.equals(baseName)) {
                if (context == NameContext.TITLED) {
                    this.titledBaseName = baseName;
                } else {
                    this.baseName = baseName;
                }
                setDirty(true);
            }
        }

        /**
         * Rebuilds when invalidated, when no signature has been cached yet, or when the signature
         * differs.
         */
        boolean shouldRebuildUnknownDecoration(long signature) {
            return unknownDecorationInvalidated
                || !hasUnknownDecorationSignature
                || unknownDecorationSignature != signature;
        }

        void cacheUnknownDecorationSignature(long signature) {
            unknownDecorationSignature = signature;
            hasUnknownDecorationSignature = true;
            unknownDecorationInvalidated = false;
        }
    }

    /**
     * A null or blank key gives "", a key without '#' is returned whole, and "abc#1" gives "abc".
     */
    private static String extractSpeciesId(String dexKey) {
        if (dexKey == null || dexKey.isBlank()) {
            return "";
        }
        int separator = dexKey.indexOf('#');
        if (separator < 0) {
            return dexKey;
        }
        return dexKey.substring(0, separator);
    }

    /**
     * The reveal setting is read at build time, and only Pokemon entities get suffixes appended.
     */
    private static class_2561 buildUnknownDecoratedName(class_1297 entity, class_2561 baseName) {
        class_2561 display = CatchIndicatorClientConfig.revealUnknownNames() && baseName != null
            ? baseName.method_27661().method_27694(style -> style.method_36139(REVEALED_UNKNOWN_COLOR).method_10978(true))
            : class_2561.method_43470("???");
        if (entity instanceof PokemonEntity pokemonEntity) {
            return PokemonNameplateSuffixHelper.appendUnknownSuffixes(display, pokemonEntity.getPokemon());
        }
        return display;
    }
}
