/*
 * Runs once per client tick to keep decorated Pokemon nameplates current. It watches connection
 * and level changes to reset its own state and to steer PokedexRefreshManager's session. It queues
 * entities for refresh under three priorities and redecorates at most REFRESH_BUDGET of them per
 * tick. Requests come from the crosshair target on every tick, from a scan of the nearest Pokemon
 * every few ticks, and from outside callers through requestRefresh. A refresh looks up the
 * species' discovery status, writes decorated names for each name context into the
 * PokemonNameCache entry, and then starts a cooldown. All state is static and has no locking.
 */
package com.brarilia.catchindicator.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.ourstory.oscobblemon.pokemon.PokemonBalls;
import com.ourstory.oscobblemon.storage.ClientPokemonStorage;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_638;

public final class PokemonNameRefreshScheduler {
    /**
     * At most this many queued entities are redecorated per tick, and the rest wait for later
     * ticks in priority order.
     */
    private static final int REFRESH_BUDGET = 4;
    /**
     * After a refresh, a clean entry is not queued again until this many milliseconds pass, but a
     * dirty entry skips the wait.
     */
    private static final long REFRESH_COOLDOWN_MS = 200L;
    private static final double LOOK_DISTANCE = 10.0D;
    private static final double NEARBY_RADIUS = 12.0D;
    private static final int NEARBY_LIMIT = 5;
    /**
     * Nearby scans run once every this many ticks instead of on every tick.
     */
    private static final int NEARBY_SCAN_INTERVAL_TICKS = 3;
    /**
     * Cap on BACKGROUND_QUEUE; when it is full, the oldest background entry is dropped to make
     * room.
     */
    private static final int MAX_BACKGROUND_QUEUE_SIZE = 64;
    private static final int REVEALED_UNKNOWN_COLOR = 0xA8A8A8;

    private static final ArrayDeque<class_1297> LOOKED_AT_QUEUE = new ArrayDeque<>();
    private static final ArrayDeque<class_1297> VISIBLE_QUEUE = new ArrayDeque<>();
    private static final ArrayDeque<class_1297> BACKGROUND_QUEUE = new ArrayDeque<>();
    /**
     * Mirrors which entities sit in any of the three queues so duplicates are caught without
     * searching the queues; keys are held weakly, though the queues still reference queued
     * entities.
     */
    private static final Set<class_1297> ENQUEUED = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Reused scratch buffers for the nearest-entity selection in requestNearbyVisible, kept in
     * step index by index and cleared after use.
     */
    private static final class_1297[] CLOSEST_ENTITIES = new class_1297[NEARBY_LIMIT];
    private static final double[] CLOSEST_DISTANCES = new double[NEARBY_LIMIT];

    /**
     * Level seen on the previous tick; a change in its identity marks a dimension switch, a join
     * or a leave.
     */
    private static class_638 lastLevel;
    /**
     * The identities the cached session key was built for; getSessionKey rebuilds the key only
     * when one of them changes.
     */
    private static Object cachedSessionConnection;
    private static class_1657 cachedSessionPlayer;
    private static class_638 cachedSessionLevel;
    private static String cachedSessionKey;
    /**
     * Countdown to the next nearby scan; zero means the next enabled tick scans.
     */
    private static int nearbyScanTicksRemaining;

    private PokemonNameRefreshScheduler() {
    }

    public enum Priority {
        LOOKED_AT,
        VISIBLE_NEAR,
        BACKGROUND
    }

    /**
     * Disconnect and level-change handling run before the enabled check, so state is reset even
     * while the feature is off. The session is started or updated before the Pokedex refresh tick
     * and before any names are queued or refreshed in this tick.
     */
    public static void onClientTick(class_310 client) {
        class_638 currentLevel = client != null ? client.field_1687 : null;

        if (client == null) {
            clear();
            return;
        }

        // With no connection, queues, cache and session are dropped, but the level is still
        // recorded so a later tick compares against it.
        if (client.method_1562() == null) {
            clearTransientState();
            PokedexRefreshManager.clearSessionAfterDisconnect();
            DiscoveryToastManager.clear();
            lastLevel = currentLevel;
            return;
        }

        // Any change in level identity invalidates queued entities and cached names. A switch
        // between two non-null levels, or a drop to null while a session is active, keeps the
        // Pokedex snapshot; other changes, such as a level first appearing, ask for a fresh
        // Pokedex refresh.
        if (lastLevel != currentLevel) {
            clearTransientState();
            if (lastLevel != null && currentLevel != null) {
                PokedexRefreshManager.preserveSnapshotDuringDimensionChange();
            } else if (lastLevel != null && PokedexRefreshManager.hasActiveSession()) {
                PokedexRefreshManager.preserveSnapshotDuringDimensionChange();
            } else {
                PokedexRefreshManager.requestClientPokedexRefresh("client level became available");
            }
            lastLevel = currentLevel;
        }

        if (!CatchIndicatorClientConfig.isEnabled()) {
            return;
        }

        if (currentLevel == null || client.field_1724 == null) {
            return;
        }

        PokedexRefreshManager.startOrUpdateSession(getSessionKey(client), client.field_1724.method_5667());
        PokedexRefreshManager.tickClientPokedexRefresh(client);
        requestLookedAt(client);
        // Post-decrement countdown: from 0 the scan runs and the counter is set to 2, the next two
        // ticks bring it to 1 and then 0, and the fourth tick scans again, so one scan happens per
        // NEARBY_SCAN_INTERVAL_TICKS ticks.
        if (nearbyScanTicksRemaining-- <= 0) {
            requestNearbyVisible(client);
            nearbyScanTicksRemaining = NEARBY_SCAN_INTERVAL_TICKS - 1;
        }
        processQueue();
    }

    /**
     * Full reset that also forgets the level, so the next tick with a level treats it as newly
     * available and asks for a Pokedex refresh.
     */
    public static void clear() {
        clearTransientState();
        PokedexRefreshManager.clearSessionAfterDisconnect();
        DiscoveryToastManager.clear();
        lastLevel = null;
    }

    /**
     * Entry point for all three priorities. A request is ignored while the cache entry is clean
     * and its cooldown is still running, and an entity that is already queued is only moved up,
     * never added twice.
     */
    public static void requestRefresh(class_1297 entity, Priority priority) {
        if (!(entity instanceof PokemonEntity) || entity.method_31481()) {
            return;
        }

        PokemonNameCache.CacheEntry entry = PokemonNameCache.getOrCreate(entity, null);
        long now = class_156.method_658();
        if (!entry.isDirty() && now < entry.getNextAllowedRefreshMillis()) {
            return;
        }

        // add returns false for an entity already waiting in some queue, so it is promoted instead
        // of being added a second time.
        if (!ENQUEUED.add(entity)) {
            promoteQueuedEntity(entity, priority);
            return;
        }

        switch (priority) {
            // Looked-at requests go to the front, so the latest crosshair target is served first;
            // the other two queues are first in, first out.
            case LOOKED_AT -> LOOKED_AT_QUEUE.addFirst(entity);
            case VISIBLE_NEAR -> VISIBLE_QUEUE.addLast(entity);
            case BACKGROUND -> {
                // Example: with 64 background entries, a 65th request polls the oldest one and
                // removes it from ENQUEUED, so that entity can be requested again later.
                if (BACKGROUND_QUEUE.size() >= MAX_BACKGROUND_QUEUE_SIZE) {
                    class_1297 dropped = BACKGROUND_QUEUE.pollFirst();
                    if (dropped != null) {
                        ENQUEUED.remove(dropped);
                    }
                }
                BACKGROUND_QUEUE.addLast(entity);
            }
        }
    }

    /**
     * Returns null for anything that is not a PokemonEntity, including null.
     */
    public static Pokemon getPokemonForNameplate(Object pokemonEntity) {
        return pokemonEntity instanceof PokemonEntity entity ? entity.getPokemon() : null;
    }

    /**
     * Removing the entity from ENQUEUED before the refresh lets any later request queue it again.
     */
    private static void processQueue() {
        for (int processed = 0; processed < REFRESH_BUDGET; processed++) {
            class_1297 entity = pollNext();
            if (entity == null) {
                return;
            }

            ENQUEUED.remove(entity);
            refreshEntity(entity);
        }
    }

    /**
     * Strict priority: visible entities are served only when no looked-at entity is waiting, and
     * background ones only when both other queues are empty.
     */
    private static class_1297 pollNext() {
        class_1297 entity = LOOKED_AT_QUEUE.pollFirst();
        if (entity != null) {
            return entity;
        }

        entity = VISIBLE_QUEUE.pollFirst();
        if (entity != null) {
            return entity;
        }

        return BACKGROUND_QUEUE.pollFirst();
    }

    /**
     * The early returns leave the entry's dirty flag and cooldown unchanged, so the entity can be
     * requested again on a later tick.
     */
    private static void refreshEntity(class_1297 entity) {
        if (!(entity instanceof PokemonEntity pokemonEntity) || entity.method_31481()) {
            return;
        }

        PokemonNameCache.CacheEntry entry = PokemonNameCache.getOrCreate(entity, null);
        Pokemon pokemon = pokemonEntity.getPokemon();
        if (pokemon == null) {
            return;
        }

        String dexKey = PokedexRefreshManager.buildPokemonDexKey(pokemon);
        if (dexKey == null || dexKey.isBlank()) {
            return;
        }

        // Tamed or non-wild Pokemon are always shown as caught
        DiscoveryStatus status = pokemonEntity.method_6181() || !pokemon.isWild()
            ? DiscoveryStatus.CAUGHT
            : PokedexRefreshManager.getCachedStatus(dexKey);
        // The party lookup runs only for caught Pokemon with the party-ball option on; otherwise,
        // or when the Pokemon is not in the party, a null style goes to caughtIcon.
        String caughtBallStyle = status == DiscoveryStatus.CAUGHT && CatchIndicatorClientConfig.usePartyCaughtBall()
            ? getPartyCaughtBallStyle(pokemon)
            : null;

        // Contexts without a stored base name are skipped, so only names already cached for a
        // context get redecorated.
        for (PokemonNameCache.NameContext context : PokemonNameCache.NameContext.values()) {
            class_2561 baseName = entry.getBaseName(context);
            if (baseName == null) {
                continue;
            }
            entry.setDecoratedName(context, decorateName(baseName, status, pokemon, caughtBallStyle));
        }

        entry.setLastStatus(status);
        entry.setSpeciesId(dexKey);
        // For unknown species, the signature of the inputs that shape the unknown nameplate is
        // stored with the entry.
        if (status == DiscoveryStatus.UNKNOWN) {
            entry.cacheUnknownDecorationSignature(PokemonNameplateSuffixHelper.unknownSuffixSignature(pokemon));
        }
        // Clearing dirty and setting the cooldown come last, so the entry is marked fresh only
        // after every context has been rewritten.
        entry.setDirty(false);
        entry.setNextAllowedRefreshMillis(class_156.method_658() + REFRESH_COOLDOWN_MS);
    }

    /**
     * An unknown species either keeps its real name restyled with REVEALED_UNKNOWN_COLOR or is
     * replaced by a placeholder, as set in config. Only caught species get a ball icon, and the
     * size suffix is left out for unknown ones.
     */
    private static class_2561 decorateName(class_2561 baseName, DiscoveryStatus status, Pokemon pokemon, String caughtBallStyle) {
        class_2561 displayName = baseName;
        if (status == DiscoveryStatus.UNKNOWN) {
            if (CatchIndicatorClientConfig.revealUnknownNames()) {
                displayName = baseName.method_27661().method_27694(style -> style.method_36139(REVEALED_UNKNOWN_COLOR).method_10978(true));
            } else {
                displayName = class_2561.method_43470("???");
            }
        }

        class_2561 ballIcon = status == DiscoveryStatus.CAUGHT ? caughtIcon(caughtBallStyle) : null;
        return PokemonNameplateSuffixHelper.composeDisplayName(displayName, pokemon, ballIcon, status != DiscoveryStatus.UNKNOWN);
    }

    /**
     * Finds the party copy with the same UUID; the result is null if the Pokemon is not in the
     * party or if any mapping step yields null.
     */
    private static String getPartyCaughtBallStyle(Pokemon pokemon) {
        return ClientPokemonStorage.findInParty(pokemon.getUuid())
            .map(Pokemon::getCaughtBall)
            .map(PokemonBalls::idOf)
            .map(CatchIndicatorClientConfig::getStyleForCaughtBall)
            .orElse(null);
    }

    private static class_2561 caughtIcon(String ballStyle) {
        return class_2561.method_43470(String.valueOf(CatchIndicatorClientConfig.getCaughtIconGlyph(ballStyle)))
            .method_27694(style -> style.method_27704(CatchIndicatorClientConfig.getIconFont()).method_36139(0xFFFFFF));
    }

    /**
     * Only a hit entity within LOOK_DISTANCE is requested; the squared distance is compared with
     * the squared limit, so no square root is needed.
     */
    private static void requestLookedAt(class_310 client) {
        if (!(client.field_1765 instanceof class_3966 hit)) {
            return;
        }

        class_1297 target = hit.method_17782();
        if (target == null || target.method_5858(client.field_1724) > (LOOK_DISTANCE * LOOK_DISTANCE)) {
            return;
        }

        requestRefresh(target, Priority.LOOKED_AT);
    }

    private static void requestNearbyVisible(class_310 client) {
        class_1657 player = client.field_1724;
        if (player == null) {
            return;
        }

        class_238 box = player.method_5829().method_1014(NEARBY_RADIUS);
        // isPokemonEntity is passed as the filter, so the sample holds only Pokemon entities.
        List<class_1297> sample = client.field_1687.method_8333(player, box, PokemonNameRefreshScheduler::isPokemonEntity);
        if (sample.isEmpty()) {
            return;
        }

        // Keep the closest entities sorted by squared distance
        java.util.Arrays.fill(CLOSEST_ENTITIES, null);
        int closestCount = 0;
        // Insertion into a sorted list that holds at most NEARBY_LIMIT entries. Example with
        // distances 4, 9, 16, 25, 36 held: a candidate at 10 gets insertionIndex 2, the entries
        // from index 2 shift right, 36 falls off, and the list becomes 4, 9, 10, 16, 25. A
        // candidate at 40 reaches index 5 and is skipped. Equal distances insert after existing
        // ones, so earlier candidates win ties.
        for (class_1297 candidate : sample) {
            double distance = player.method_5858(candidate);
            int insertionIndex = 0;
            while (insertionIndex < closestCount && CLOSEST_DISTANCES[insertionIndex] <= distance) {
                insertionIndex++;
            }

            if (insertionIndex >= NEARBY_LIMIT) {
                continue;
            }

            int nextCount = Math.min(closestCount + 1, NEARBY_LIMIT);
            for (int index = nextCount - 1; index > insertionIndex; index--) {
                CLOSEST_ENTITIES[index] = CLOSEST_ENTITIES[index - 1];
                CLOSEST_DISTANCES[index] = CLOSEST_DISTANCES[index - 1];
            }

            CLOSEST_ENTITIES[insertionIndex] = candidate;
            CLOSEST_DISTANCES[insertionIndex] = distance;
            closestCount = nextCount;
        }

        for (int index = 0; index < closestCount; index++) {
            requestRefresh(CLOSEST_ENTITIES[index], Priority.VISIBLE_NEAR);
        }
        // Clearing the scratch array drops its references to entities until the next scan.
        java.util.Arrays.fill(CLOSEST_ENTITIES, null);
    }

    private static boolean isPokemonEntity(class_1297 entity) {
        return entity instanceof PokemonEntity;
    }

    /**
     * Reuses the cached key while connection, player and level are the same objects, so the
     * reflective lookup runs only when one of them changes.
     */
    private static String getSessionKey(class_310 client) {
        Object connection = client.method_1562();
        class_1657 player = client.field_1724;
        class_638 level = client.field_1687;

        if (cachedSessionKey == null || cachedSessionConnection != connection || cachedSessionPlayer != player || cachedSessionLevel != level) {
            cachedSessionConnection = connection;
            cachedSessionPlayer = player;
            cachedSessionLevel = level;
            cachedSessionKey = buildSessionKey(client);
        }

        return cachedSessionKey;
    }

    /**
     * Picks the first identity available, in this order: remote server address, remote server
     * name, local world level name, then the identity hash of the local server or of the
     * connection. Every lookup goes through reflection and falls back to blank or null instead of
     * throwing.
     */
    private static String buildSessionKey(class_310 client) {
        Object serverData = invokeNoArg(client, "getCurrentServer");
        if (serverData != null) {
            String address = readString(serverData, "ip", "serverIp", "address");
            String name = readString(serverData, "name", "serverName");
            if (!address.isBlank()) {
                return "remote:" + address;
            }
            if (!name.isBlank()) {
                return "remote-name:" + name;
            }
        }

        Object singleplayerServer = invokeNoArg(client, "getSingleplayerServer");
        if (singleplayerServer != null) {
            Object worldData = invokeNoArg(singleplayerServer, "getWorldData");
            String levelName = readString(worldData, "getLevelName", "levelName");
            if (!levelName.isBlank()) {
                return "local:" + levelName;
            }

            return "local:" + System.identityHashCode(singleplayerServer);
        }

        return "connection:" + System.identityHashCode(client.method_1562());
    }

    /**
     * Tries a method declared on the runtime class first, which may be private, then a public one,
     * which may be inherited. Any failure, including an exception thrown by the method itself,
     * yields null.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            Method method;
            try {
                method = target.getClass().getDeclaredMethod(methodName);
            } catch (NoSuchMethodException ignored) {
                method = target.getClass().getMethod(methodName);
            }
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * For each name in order, tries a no-argument method and then a field declared on the runtime
     * class. The first non-blank value wins, and an empty string means nothing matched or the
     * target was null.
     */
    private static String readString(Object target, String... names) {
        if (target == null) {
            return "";
        }

        for (String name : names) {
            Object value = invokeNoArg(target, name);
            if (value != null && !value.toString().isBlank()) {
                return value.toString();
            }

            try {
                var field = target.getClass().getDeclaredField(name);
                field.setAccessible(true);
                value = field.get(target);
                if (value != null && !value.toString().isBlank()) {
                    return value.toString();
                }
            } catch (Throwable ignored) {
            }
        }
        return "";
    }

    /**
     * Resets everything tied to one level or connection, but not lastLevel or the Pokedex session,
     * which the callers handle.
     */
    private static void clearTransientState() {
        LOOKED_AT_QUEUE.clear();
        VISIBLE_QUEUE.clear();
        BACKGROUND_QUEUE.clear();
        ENQUEUED.clear();
        PokemonNameCache.clear();
        cachedSessionConnection = null;
        cachedSessionPlayer = null;
        cachedSessionLevel = null;
        cachedSessionKey = null;
        nearbyScanTicksRemaining = 0;
        java.util.Arrays.fill(CLOSEST_ENTITIES, null);
    }

    /**
     * Only moves entities upward. A looked-at request pulls the entity from the background or
     * visible queue to the front of the looked-at queue. A visible request pulls it only from the
     * background queue. A background request, or an entity already in a higher queue, changes
     * nothing.
     */
    private static void promoteQueuedEntity(class_1297 entity, Priority priority) {
        if (priority == Priority.LOOKED_AT) {
            if (BACKGROUND_QUEUE.remove(entity) || VISIBLE_QUEUE.remove(entity)) {
                LOOKED_AT_QUEUE.addFirst(entity);
            }
            return;
        }

        if (priority == Priority.VISIBLE_NEAR && BACKGROUND_QUEUE.remove(entity)) {
            VISIBLE_QUEUE.addLast(entity);
        }
    }
}
