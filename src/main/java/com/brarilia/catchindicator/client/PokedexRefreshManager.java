/*
 * Keeps a client-side record of which Pokedex species and forms the player has seen or caught,
 * answers status queries from it, and raises discovery popups when new entries appear. Sync,
 * incremental and action updates are turned into a PokedexSnapshot, sometimes overlaid on the
 * current sets, and passed to applySnapshot, which diffs old against new, shows popups, marks
 * changed names dirty in PokemonNameCache and sets cacheReady. When no readable data arrives, a
 * pending refresh is retried from tickClientPokedexRefresh with a growing cooldown. All state is
 * static; session calls reset it and keep one retained snapshot across a disconnect, and
 * beginPokedexAction and endPokedexAction bracket an action so its result is compared with the
 * state from before it.
 */
package com.brarilia.catchindicator.client;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.storage.player.client.ClientPokedexManager;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.brarilia.catchindicator.CatchIndicator;
import com.ourstory.oscobblemon.pokedex.ClientPokedexQueries;
import com.ourstory.oscobblemon.pokemon.PokemonIdentity;

import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Holds only static state and static methods; the private constructor prevents instances, so every
 * caller works on the same shared sets and flags.
 */
public final class PokedexRefreshManager {
    /**
     * Seen ids stored in every spelling normalizeIds produces (bare, namespaced, parsed and
     * "species#form"), so a lookup matches however the id is written. Each writer here also adds
     * caught ids to this set.
     */
    private static final Set<String> SEEN_SPECIES = new HashSet<>();
    /**
     * Caught ids in the same normalized spellings; getCachedStatus checks this set before
     * SEEN_SPECIES, so a caught species reports CAUGHT.
     */
    private static final Set<String> CAUGHT_SPECIES = new HashSet<>();
    /**
     * Discovered form keys in canonical "namespace:species#form" shape. Complete snapshots replace
     * this set; partial ones only add to it.
     */
    private static final Set<String> SEEN_FORM_KEYS = new HashSet<>();
    /**
     * Cap used both per update and per burst window: one update with 13 popups shows none, and
     * within one window the running total may not pass 12.
     */
    private static final int MAX_DISCOVERY_POPUPS_PER_UPDATE = 12;
    /**
     * Length of the burst window; a call arriving more than this long after the window began
     * starts a new window with a zero count.
     */
    private static final long DISCOVERY_POPUP_BURST_WINDOW_MS = 1000L;
    // Every full-snapshot entrypoint shares the same cooldown.
    private static final long FULL_SYNC_MIN_INTERVAL_TICKS = 20L;
    /**
     * Wall-clock counterpart of the tick interval, used by shouldRunFullPokedexSync only when no
     * client world is present.
     */
    private static final long FULL_SYNC_MIN_INTERVAL_MS = 1000L;

    /**
     * False until a complete snapshot, or a non-empty one, is applied; while false, cache misses
     * queue refreshes and discovery popups are not raised.
     */
    private static volatile boolean cacheReady = false;
    /**
     * Bumped by each compare path that applies a snapshot, so readers of getClientSyncSequence can
     * tell the cache changed since their last look; reset to 0 when the cache is cleared.
     */
    private static long clientSyncSequence = 0;
    // Game-time based cooldown, used while a client world exists.
    private static long lastFullSyncGameTime = -999999L;

    // Wall-clock based cooldown, used when no client world exists.
    private static long lastFullSyncMillis = -999999L;
    /**
     * Start of the current popup burst window; the large negative start means the first popup
     * check always opens a fresh window.
     */
    private static long discoveryPopupBurstWindowStartMillis = -999999L;
    /**
     * Popups counted in the current window; pinned at the cap once a burst is dropped, so further
     * popups in that window are dropped too.
     */
    private static int discoveryPopupBurstCount = 0;
    /**
     * Makes the unreadable-payload warning log once per cache lifetime; clearing the cache re-arms
     * it.
     */
    private static boolean missingPokedexRecordsWarned = false;
    /**
     * One-shot guard for the warning logged after eight failed refresh attempts; also re-armed by
     * a cache clear.
     */
    private static boolean unavailableRefreshWarned = false;
    /**
     * Nesting depth of begin/end action calls; only the outermost begin captures preActionSnapshot
     * and only the return to zero drops it.
     */
    private static int pokedexActionDepth = 0;
    /**
     * Cache state captured at the outermost beginPokedexAction and used as the diff baseline for
     * that action's popups; null when the cache was not ready then.
     */
    private static PokedexSnapshot preActionSnapshot = null;
    /**
     * When set, species popups go to this sink instead of DiscoveryToastManager; the form sink
     * below works the same way for form popups.
     */
    private static Consumer<String> speciesPopupSinkForTesting = null;
    private static BiConsumer<String, String> formPopupSinkForTesting = null;
    /**
     * Session key and player of the running session; if either changes, startOrUpdateSession wipes
     * the cache before starting over.
     */
    private static String activeSessionKey = null;
    private static UUID activePlayerUuid = null;
    /**
     * True from startOrUpdateSession until the cache state is cleared.
     */
    private static boolean sessionActive = false;
    /**
     * A refresh is pending; tickClientPokedexRefresh keeps retrying until a complete snapshot is
     * applied, which clears this flag.
     */
    private static boolean refreshRequested = false;
    /**
     * Failed refresh tries since the current request; drives the retry backoff and the one-time
     * warning.
     */
    private static int refreshAttempts = 0;
    /**
     * Ticks left to skip before the next refresh try.
     */
    private static int refreshCooldownTicks = 0;
    /**
     * While true, popups are suppressed, so the first non-empty snapshot of a session only sets
     * the baseline instead of announcing the whole Pokedex.
     */
    private static boolean initialDiscoveryBaselinePending = false;
    /**
     * Set after a retained baseline is restored; the next complete snapshot is then compared with
     * popups allowed, showing entries found while disconnected.
     */
    private static boolean restoredBaselineComparePending = false;
    /**
     * Session, player and snapshot kept from the last disconnect; they survive
     * clearClientCacheState(false) and are restored only when both key and player match again.
     */
    private static String retainedSessionKey = null;
    private static UUID retainedPlayerUuid = null;
    private static PokedexSnapshot retainedSnapshot = null;

    private PokedexRefreshManager() {
    }

    /**
     * Returns the strongest status found across all normalized spellings of the id, caught first,
     * then seen, else UNKNOWN. A disabled config or blank id gives UNKNOWN at once, without
     * queueing anything.
     */
    public static DiscoveryStatus getCachedStatus(String anyId) {
        if (!CatchIndicatorClientConfig.isEnabled()) {
            return DiscoveryStatus.UNKNOWN;
        }
        if (anyId == null || anyId.isBlank()) {
            return DiscoveryStatus.UNKNOWN;
        }
        // Example: a query for "pikachu" also checks "cobblemon:pikachu", so it matches whichever
        // spelling a snapshot stored.
        for (String s : normalizeIds(anyId)) {
            if (CAUGHT_SPECIES.contains(s)) return DiscoveryStatus.CAUGHT;
        }
        for (String s : normalizeIds(anyId)) {
            if (SEEN_SPECIES.contains(s)) return DiscoveryStatus.SEEN;
        }
        // A miss before the cache is ready also queues a refresh, so a later call can get a real
        // answer.
        if (!cacheReady) {
            requestClientPokedexRefresh("cache lookup before snapshot was ready");
        }
        return DiscoveryStatus.UNKNOWN;
    }

    /**
     * Marks the id caught and seen at once, without waiting for a sync; only spellings newly added
     * are passed to PokemonNameCache. The next snapshot that differs replaces both sets wholesale.
     */
    public static void markSpeciesCaught(String anyId) {
        if (!CatchIndicatorClientConfig.isEnabled()) {
            return;
        }
        if (anyId == null) return;
        String s = anyId.trim();
        if (s.isEmpty()) return;
        Set<String> changedIds = new HashSet<>();
        boolean changed = markCaught(s, changedIds);
        // markSeen runs even when markCaught already changed something, so a caught id also lands
        // in the seen set; changedIds collects additions from both calls.
        if (markSeen(s, changedIds)) {
            changed = true;
        }
        if (changed) PokemonNameCache.markDirtyForSpecies(changedIds);
    }

    /**
     * Checks only CAUGHT_SPECIES; unlike getCachedStatus it never queues a refresh when the cache
     * is not ready.
     */
    public static boolean isSpeciesCaught(String anyId) {
        if (!CatchIndicatorClientConfig.isEnabled()) {
            return false;
        }
        if (anyId == null || anyId.isBlank()) {
            return false;
        }
        for (String s : normalizeIds(anyId)) {
            if (CAUGHT_SPECIES.contains(s)) return true;
        }
        return false;
    }

    /**
     * True if any form of the species is recorded. The first pass looks for "species#form" entries
     * in the species sets, which markSeen and markCaught store when given such an id; e.g.
     * "pikachu" matches a stored "pikachu#alola".
     */
    public static boolean hasAnySeenForm(String speciesId) {
        if (!CatchIndicatorClientConfig.isEnabled()) {
            return false;
        }
        if (speciesId == null || speciesId.isBlank()) {
            return false;
        }

        for (String normalizedSpecies : normalizeIds(speciesId)) {
            String prefix = normalizedSpecies + "#";

            for (String knownId : SEEN_SPECIES) {
                if (knownId.startsWith(prefix)) return true;
            }

            for (String knownId : CAUGHT_SPECIES) {
                if (knownId.startsWith(prefix)) return true;
            }
        }

        // Fall back to the known form keys.
        String canonical = canonicalSpeciesId(speciesId);
        // canonicalSpeciesId lowercases and namespaces the id the same way form keys are built, so
        // the prefix lines up with SEEN_FORM_KEYS entries such as "cobblemon:pikachu#alola".
        if (canonical.isEmpty()) return false;
        String prefix = canonical + "#";
        return SEEN_FORM_KEYS.stream().anyMatch(key -> key.startsWith(prefix));
    }

    /**
     * Adds every normalized spelling and returns true if at least one was new; changedIds may be
     * null when the caller does not need the list.
     */
    private static boolean markSeen(String anyId, Set<String> changedIds) {
        if (anyId == null || anyId.isBlank()) return false;
        boolean changed = false;
        for (String s : normalizeIds(anyId)) {
            if (SEEN_SPECIES.add(s)) {
                changed = true;
                if (changedIds != null) changedIds.add(s);
            }
        }
        return changed;
    }

    /**
     * Same as markSeen but for CAUGHT_SPECIES only; it never touches the seen set, so callers pair
     * the two.
     */
    private static boolean markCaught(String anyId, Set<String> changedIds) {
        if (anyId == null || anyId.isBlank()) return false;
        boolean changed = false;
        for (String s : normalizeIds(anyId)) {
            if (CAUGHT_SPECIES.add(s)) {
                changed = true;
                if (changedIds != null) changedIds.add(s);
            }
        }
        return changed;
    }

    /**
     * Handles a full client sync. With no client instance nothing happens. When method_18854
     * reports false, the call re-posts itself through mc.execute and returns, so the rest runs
     * from that callback. If the shared throttle allows, the payload is rebuilt as a complete
     * snapshot with popups off; otherwise only a refresh is queued for the tick loop to retry.
     */
    public static void onPokedexSync(Object clientPokedexManagerOrData) {
        if (!CatchIndicatorClientConfig.isEnabled()) {
            return;
        }
        if (clientPokedexManagerOrData == null) {
            return;
        }

        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }
        if (!mc.method_18854()) {
            mc.execute(() -> onPokedexSync(clientPokedexManagerOrData));
            return;
        }

        if (shouldRunFullPokedexSync()) {
            compareCompletedPokedexUpdate(clientPokedexManagerOrData, "Cobblemon client sync", false);
        } else {
            requestClientPokedexRefresh("throttled Cobblemon client sync");
        }
    }

    /**
     * Handles an incremental payload. When the throttle allows and a live manager exists, that
     * whole manager is compared as a complete snapshot with popups on; otherwise the payload is
     * merged onto the current sets as a partial update. If neither yields records, a refresh is
     * queued.
     */
    public static void onPokedexIncremental(Object incrementalPokedexData) {
        if (!CatchIndicatorClientConfig.isEnabled()) {
            return;
        }
        if (incrementalPokedexData == null) {
            return;
        }

        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }
        if (!mc.method_18854()) {
            mc.execute(() -> onPokedexIncremental(incrementalPokedexData));
            return;
        }

        // Calling shouldRunFullPokedexSync uses up the throttle slot even when the manager then
        // resolves to null and the partial path runs instead.
        Object completedPokedexData = shouldRunFullPokedexSync() ? resolveCurrentClientPokedexData() : null;
        if (completedPokedexData != null) {
            compareCompletedPokedexUpdate(completedPokedexData, "Cobblemon incremental sync", true);
        } else if (!comparePartialPokedexUpdate(incrementalPokedexData, true)) {
            requestClientPokedexRefresh("incremental Pokedex payload without readable records");
        }
    }

    /**
     * Handles the result of a Pokedex action, using the same executor hand-off as the sync
     * handlers. A null payload is not rejected up front; it simply fails each build step below and
     * ends in a refresh request.
     */
    public static void onPokedexAction(Object clientPokedexManagerOrData) {
        if (!CatchIndicatorClientConfig.isEnabled()) {
            return;
        }

        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return;
        }
        if (!mc.method_18854()) {
            mc.execute(() -> onPokedexAction(clientPokedexManagerOrData));
            return;
        }

        // The action payload is tried first as a partial merge, diffed against the pre-action
        // snapshot when one exists. A full rebuild from the current manager is attempted only if
        // that fails and the throttle allows it.
        PokedexSnapshot actionPayload = preActionSnapshot != null ? buildSnapshotFromCompleteData(clientPokedexManagerOrData) : null;
        // With a baseline, the payload is overlaid on the current sets and diffed against that
        // baseline rather than the current cache; it is treated as partial, so form keys only
        // grow.
        if (actionPayload != null) {
            comparePokedexActionSnapshot(actionPayload.overlay(SEEN_SPECIES, CAUGHT_SPECIES, SEEN_FORM_KEYS), false);
            return;
        }
        // Reached with no baseline or an unreadable payload; this path diffs against the current
        // cache with popups allowed and returns false when the payload has no readable records.
        if (comparePartialPokedexUpdate(clientPokedexManagerOrData, true)) {
            return;
        }

        // Last resort: a complete rebuild from the live manager, subject to the throttle; an empty
        // rebuild is ignored while the cache is ready.
        if (shouldRunFullPokedexSync()) {
            PokedexSnapshot postActionSnapshot = buildSnapshotFromCompleteData(resolveCurrentClientPokedexData());
            if (postActionSnapshot != null) {
                comparePokedexActionSnapshot(postActionSnapshot, true);
                return;
            }
        }

        requestClientPokedexRefresh("Pokedex action payload without readable records");
    }

    /**
     * Opens an action scope. Calls nest: for begin, begin, end, end, only the first begin captures
     * a baseline and only the last end clears it.
     */
    public static void beginPokedexAction() {
        if (pokedexActionDepth == 0) {
            // When the cache is not ready, null is passed and stored, so the action's result is
            // later handled without a baseline.
            capturePreActionSnapshot(cacheReady ? snapshotFromCurrentCache() : null);
        }
        pokedexActionDepth++;
    }

    /**
     * Extra end calls do nothing harmful: depth stays at zero and the baseline stays null.
     */
    public static void endPokedexAction() {
        if (pokedexActionDepth > 0) {
            pokedexActionDepth--;
        }
        if (pokedexActionDepth == 0) {
            preActionSnapshot = null;
        }
    }

    public static boolean isPokedexActionInProgress() {
        return pokedexActionDepth > 0;
    }

    /**
     * Full reset that also forgets any retained reconnect snapshot, so the next session starts
     * empty.
     */
    public static void clearClientCache() {
        clearClientCacheState(true);
    }

    /**
     * Resets every cache, throttle, popup, action, session and refresh field to its starting
     * value. With false, the retained reconnect snapshot survives, letting disconnect and
     * session-change code keep or reuse it.
     */
    private static void clearClientCacheState(boolean clearRetainedSnapshot) {
        SEEN_SPECIES.clear();
        CAUGHT_SPECIES.clear();
        SEEN_FORM_KEYS.clear();
        cacheReady = false;
        clientSyncSequence = 0;
        missingPokedexRecordsWarned = false;
        unavailableRefreshWarned = false;
        // Resetting to the large negative start lets the very next full sync pass the throttle.
        lastFullSyncGameTime = -999999L;
        lastFullSyncMillis = -999999L;
        discoveryPopupBurstWindowStartMillis = -999999L;
        discoveryPopupBurstCount = 0;
        pokedexActionDepth = 0;
        preActionSnapshot = null;
        activeSessionKey = null;
        activePlayerUuid = null;
        sessionActive = false;
        refreshRequested = false;
        refreshAttempts = 0;
        refreshCooldownTicks = 0;
        initialDiscoveryBaselinePending = false;
        restoredBaselineComparePending = false;
        if (clearRetainedSnapshot) {
            retainedSessionKey = null;
            retainedPlayerUuid = null;
            retainedSnapshot = null;
        }
    }

    /**
     * Starts or switches a session; a blank key or null player is ignored. The same key and player
     * again change nothing. A first call records identity, marks the next snapshot as a silent
     * baseline, restores a matching retained snapshot and queues a refresh.
     */
    public static void startOrUpdateSession(String sessionKey, UUID playerUuid) {
        if (sessionKey == null || sessionKey.isBlank() || playerUuid == null) {
            return;
        }
        if (!sessionActive) {
            sessionActive = true;
            activeSessionKey = sessionKey;
            activePlayerUuid = playerUuid;
            initialDiscoveryBaselinePending = true;
            CatchIndicator.LOGGER.debug("Catch Indicator session started");
            // Restore runs after the baseline flag is set, so a successful restore can turn it
            // back off.
            restoreRetainedSnapshotIfMatching(sessionKey, playerUuid);
            requestClientPokedexRefresh("session started");
            return;
        }
        // A different key or player wipes the cache and queued toasts first, keeping the retained
        // snapshot, then runs the same start steps.
        if (!Objects.equals(activeSessionKey, sessionKey) || !Objects.equals(activePlayerUuid, playerUuid)) {
            clearClientCacheState(false);
            DiscoveryToastManager.clear();
            activeSessionKey = sessionKey;
            activePlayerUuid = playerUuid;
            sessionActive = true;
            initialDiscoveryBaselinePending = true;
            CatchIndicator.LOGGER.debug("Catch Indicator session started");
            restoreRetainedSnapshotIfMatching(sessionKey, playerUuid);
            requestClientPokedexRefresh("session changed");
        }
    }

    /**
     * Does nothing if neither a session nor a ready cache exists.
     */
    public static void clearSessionAfterDisconnect() {
        if (!sessionActive && !cacheReady) {
            return;
        }
        String disconnectedSessionKey = activeSessionKey;
        UUID disconnectedPlayerUuid = activePlayerUuid;
        // The snapshot must be taken before clearing, because clearClientCacheState empties the
        // sets it reads.
        PokedexSnapshot disconnectedSnapshot = cacheReady ? snapshotFromCurrentCache() : null;
        clearClientCacheState(false);
        // Only a non-empty snapshot with a known session and player is retained; otherwise any
        // snapshot retained earlier stays, since the clear above kept it.
        if (disconnectedSessionKey != null && disconnectedPlayerUuid != null
            && disconnectedSnapshot != null && !disconnectedSnapshot.isEmpty()) {
            retainedSessionKey = disconnectedSessionKey;
            retainedPlayerUuid = disconnectedPlayerUuid;
            retainedSnapshot = disconnectedSnapshot;
        }
        PokemonNameCache.clear();
        DiscoveryToastManager.clear();
        CatchIndicator.LOGGER.debug("Catch Indicator session cleared after disconnect");
    }

    /**
     * Restores only when both key and player equal the retained ones. The snapshot is applied as
     * complete with popups off, which sets cacheReady; the silent-baseline flag is dropped and the
     * compare flag set, so the next complete sync announces what changed meanwhile.
     */
    private static void restoreRetainedSnapshotIfMatching(String sessionKey, UUID playerUuid) {
        if (retainedSnapshot == null) {
            return;
        }
        if (!Objects.equals(retainedSessionKey, sessionKey) || !Objects.equals(retainedPlayerUuid, playerUuid)) {
            return;
        }
        applySnapshot(retainedSnapshot, true, false);
        initialDiscoveryBaselinePending = false;
        restoredBaselineComparePending = true;
        CatchIndicator.LOGGER.debug("Catch Indicator restored retained Pokedex baseline after reconnect");
    }

    public static boolean hasActiveSession() {
        return sessionActive;
    }

    /**
     * Leaves the cache as it is across a dimension change; it only marks every name dirty and
     * queues a refresh to resync.
     */
    public static void preserveSnapshotDuringDimensionChange() {
        if (cacheReady) {
            CatchIndicator.LOGGER.debug("Pokedex snapshot preserved during dimension change");
        }
        PokemonNameCache.markAllDirty();
        requestClientPokedexRefresh("dimension transition");
    }

    /**
     * Queues a single pending refresh. While one is already pending, further calls change nothing,
     * so its backoff keeps growing; a new request starts with zero cooldown, so the next tick
     * tries at once.
     */
    public static void requestClientPokedexRefresh(String reason) {
        if (!CatchIndicatorClientConfig.isEnabled()) {
            return;
        }
        if (!refreshRequested) {
            refreshRequested = true;
            refreshCooldownTicks = 0;
        }
    }

    /**
     * Called after a complete snapshot is applied, ending the retry loop and resetting its
     * backoff.
     */
    private static void clearPendingPokedexRefresh() {
        refreshRequested = false;
        refreshAttempts = 0;
        refreshCooldownTicks = 0;
    }

    /**
     * Runs once per client tick. It waits while nothing is pending, while client or field_1724 is
     * null, and while the cooldown counts down; then it tries one refresh.
     */
    public static void tickClientPokedexRefresh(class_310 client) {
        if (!CatchIndicatorClientConfig.isEnabled()) {
            return;
        }
        if (!refreshRequested) {
            return;
        }
        if (client == null || client.field_1724 == null) {
            return;
        }
        if (refreshCooldownTicks > 0) {
            refreshCooldownTicks--;
            return;
        }

        if (refreshFromCobblemonClientPokedex()) {
            clearPendingPokedexRefresh();
            return;
        }

        refreshAttempts++;
        // Backoff grows with each failure: 3 ticks after the first, 7 after the fifth, and capped
        // at 20 from the eighteenth onward.
        refreshCooldownTicks = Math.min(20, 2 + refreshAttempts);
        // The eighth failure logs one warning; retries continue afterwards.
        if (refreshAttempts >= 8 && !unavailableRefreshWarned) {
            unavailableRefreshWarned = true;
            CatchIndicator.LOGGER.warn("Catch Indicator cache remains unavailable after repeated Cobblemon Pokedex refresh attempts.");
        }
    }

    /**
     * Pulls the live manager and compares it as a complete snapshot with popups off, ignoring the
     * throttle. Off the executor thread it re-posts itself and returns false, so the tick loop
     * counts that as a failed try. Success also clears the pending refresh.
     */
    public static boolean refreshFromCobblemonClientPokedex() {
        if (!CatchIndicatorClientConfig.isEnabled()) {
            return false;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null) return false;
        if (!mc.method_18854()) {
            mc.execute(PokedexRefreshManager::refreshFromCobblemonClientPokedex);
            return false;
        }

        Object clientPokedexData = resolveCurrentClientPokedexData();
        if (clientPokedexData == null) {
            return false;
        }

        return compareCompletedPokedexUpdate(clientPokedexData, "Cobblemon client Pokedex snapshot", false);
    }

    public static long getClientSyncSequence() {
        return clientSyncSequence;
    }

    public static boolean isCacheReady() {
        if (!CatchIndicatorClientConfig.isEnabled()) {
            return false;
        }
        return cacheReady;
    }

    /**
     * Builds a snapshot from a status map and form keys with the same canonicalization used for
     * live data.
     */
    static PokedexSnapshot snapshotForTesting(java.util.Map<String, DiscoveryStatus> statuses, Set<String> knownFormKeys) {
        return snapshotForStatuses(statuses, knownFormKeys);
    }

    /**
     * Applies with popups allowed, as the two-argument applySnapshot does.
     */
    static void applySnapshotForTesting(PokedexSnapshot snapshot, boolean completeSnapshot) {
        applySnapshot(snapshot, completeSnapshot);
    }

    /**
     * Applies with popups off.
     */
    static void applyPassiveSnapshotForTesting(PokedexSnapshot snapshot, boolean completeSnapshot) {
        applySnapshot(snapshot, completeSnapshot, false);
    }

    /**
     * Mirrors comparePartialPokedexUpdate, but without bumping the sync counter.
     */
    static void applyIncrementalSnapshotForTesting(PokedexSnapshot snapshot) {
        PokedexSnapshot next = snapshot.overlay(SEEN_SPECIES, CAUGHT_SPECIES, SEEN_FORM_KEYS);
        applySnapshot(next, false, true);
    }

    /**
     * Same nesting rule as beginPokedexAction, but with a supplied baseline, which also seeds the
     * cache when it is not ready.
     */
    static void beginPokedexActionForTesting(PokedexSnapshot snapshot) {
        if (pokedexActionDepth == 0) {
            capturePreActionSnapshot(snapshot);
        }
        pokedexActionDepth++;
    }

    /**
     * The finally block makes sure the action depth drops even if the comparison throws.
     */
    static void completePokedexActionForTesting(PokedexSnapshot snapshot, boolean completeSnapshot) {
        try {
            comparePokedexActionSnapshot(snapshot, completeSnapshot);
        } finally {
            endPokedexAction();
        }
    }

    /**
     * Redirects popups so they can be observed without showing toasts.
     */
    static void setDiscoveryPopupSinksForTesting(Consumer<String> speciesSink, BiConsumer<String, String> formSink) {
        speciesPopupSinkForTesting = speciesSink;
        formPopupSinkForTesting = formSink;
    }

    static void clearDiscoveryPopupSinksForTesting() {
        speciesPopupSinkForTesting = null;
        formPopupSinkForTesting = null;
    }

    /**
     * Shared throttle for full rebuilds: returns true at most once per 20 game ticks, or once per
     * 1000 ms without a world, and records the time when it does. Example: last run at tick 90,
     * now 100, 10 < 20 gives false; at 110 it gives true and the last run becomes 110.
     */
    private static boolean shouldRunFullPokedexSync() {
        // Prefer game-time based throttling while a client world exists.
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1687 != null) {
            long gameTime = mc.field_1687.method_8510();
            if (gameTime - lastFullSyncGameTime < FULL_SYNC_MIN_INTERVAL_TICKS) {
                return false;
            }
            lastFullSyncGameTime = gameTime;
            return true;
        }

        // Without a client world, fall back to wall-clock throttling.
        long now = class_156.method_658();
        if (now - lastFullSyncMillis < FULL_SYNC_MIN_INTERVAL_MS) {
            return false;
        }
        lastFullSyncMillis = now;
        return true;
    }

    /**
     * Complete rebuild from manager data. Returns false on unreadable data, warning once, or on an
     * empty snapshot while the cache is ready; otherwise it applies the snapshot as complete,
     * clears the pending refresh and returns true.
     */
    private static boolean compareCompletedPokedexUpdate(Object clientPokedexManagerOrData, String source, boolean allowNotifications) {
        PokedexSnapshot next = buildSnapshotFromCompleteData(clientPokedexManagerOrData);
        if (next == null) {
            warnMissingPokedexRecordsOnce(clientPokedexManagerOrData);
            return false;
        }

        if (shouldPreserveExistingSnapshot(next)) {
            CatchIndicator.LOGGER.debug("Preserving existing Pokedex snapshot while Cobblemon client data is temporarily empty.");
            return false;
        }

        clientSyncSequence++;
        // The first complete snapshot after a restored baseline shows what was found meanwhile.
        applySnapshot(next, true, allowNotifications || restoredBaselineComparePending);
        // Cleared after one use, so later complete syncs follow the caller's popup choice again.
        restoredBaselineComparePending = false;
        clearPendingPokedexRefresh();
        CatchIndicator.LOGGER.debug(
            "Cobblemon Pokedex snapshot rebuilt from {} (seen={}, caught={}, forms={})",
            source,
            next.seenSpecies.size(),
            next.caughtSpecies.size(),
            next.knownFormKeys.size()
        );
        return true;
    }

    /**
     * Merges the payload's records onto the current sets through overlay and applies the result as
     * non-complete; a pending refresh stays pending.
     */
    private static boolean comparePartialPokedexUpdate(Object incrementalPokedexData, boolean allowNotifications) {
        PokedexSnapshot partial = buildSnapshotFromCompleteData(incrementalPokedexData);
        if (partial == null) {
            warnMissingPokedexRecordsOnce(incrementalPokedexData);
            return false;
        }

        PokedexSnapshot next = partial.overlay(SEEN_SPECIES, CAUGHT_SPECIES, SEEN_FORM_KEYS);
        clientSyncSequence++;
        applySnapshot(next, false, allowNotifications);
        return true;
    }

    /**
     * Records the action baseline. A null argument falls back to the current cache when it is
     * ready. A supplied non-empty snapshot on a cache that is not ready is also applied as a
     * silent complete snapshot, so the cache and the baseline agree.
     */
    private static void capturePreActionSnapshot(PokedexSnapshot snapshot) {
        if (snapshot == null) {
            preActionSnapshot = cacheReady ? snapshotFromCurrentCache() : null;
            return;
        }
        preActionSnapshot = snapshot;
        if (!cacheReady && !snapshot.isEmpty()) {
            applySnapshot(snapshot, true, false);
        }
    }

    /**
     * With a baseline, popups come from baseline versus result, and the result is then applied
     * with popups off, so the same discoveries are not announced a second time against the current
     * cache. Without a baseline, complete results take the complete path and partial ones apply
     * with popups allowed.
     */
    private static void comparePokedexActionSnapshot(PokedexSnapshot postActionSnapshot, boolean completeSnapshot) {
        if (postActionSnapshot == null) {
            return;
        }
        if (completeSnapshot && shouldPreserveExistingSnapshot(postActionSnapshot)) {
            CatchIndicator.LOGGER.debug("Preserving existing Pokedex snapshot while Cobblemon client data is temporarily empty.");
            return;
        }
        PokedexSnapshot previous = preActionSnapshot;
        if (previous != null) {
            // Notifying before applying means the popup check sees the flags as they were before
            // this update.
            if (shouldNotifyDiscoveries(previous, postActionSnapshot)) {
                notifyDiscoveries(previous, postActionSnapshot);
            }
            clientSyncSequence++;
            applySnapshot(postActionSnapshot, completeSnapshot, false);
            return;
        }
        if (completeSnapshot) {
            compareCompletedPokedexUpdate(postActionSnapshot);
        } else {
            applySnapshot(postActionSnapshot, false);
        }
    }

    /**
     * Snapshot variant used for actions: unlike the payload variant it allows popups and leaves
     * restoredBaselineComparePending and any pending refresh unchanged.
     */
    private static void compareCompletedPokedexUpdate(PokedexSnapshot next) {
        if (shouldPreserveExistingSnapshot(next)) {
            CatchIndicator.LOGGER.debug("Preserving existing Pokedex snapshot while Cobblemon client data is temporarily empty.");
            return;
        }

        clientSyncSequence++;
        applySnapshot(next, true);
        CatchIndicator.LOGGER.debug(
            "Cobblemon Pokedex snapshot rebuilt (seen={}, caught={}, forms={})",
            next.seenSpecies.size(),
            next.caughtSpecies.size(),
            next.knownFormKeys.size()
        );
    }

    /**
     * Only a ClientPokedexManager yields a snapshot, through ClientPokedexQueries.snapshot; any
     * other payload type, null included, gives null, which callers treat as unreadable.
     */
    private static PokedexSnapshot buildSnapshotFromCompleteData(Object clientPokedexManagerOrData) {
        if (clientPokedexManagerOrData instanceof ClientPokedexManager manager) {
            return buildSnapshot(ClientPokedexQueries.snapshot(manager));
        }
        return null;
    }

    /**
     * Converts the query result: species keys are canonicalized, each status goes into the status
     * map, seen and caught sets get normalized spellings, and only seen or owned forms become form
     * keys. A null query result passes through as null.
     */
    private static PokedexSnapshot buildSnapshot(com.ourstory.oscobblemon.pokedex.PokedexSnapshot source) {
        if (source == null) return null;
        Set<String> nextSeenSpecies = new HashSet<>();
        Set<String> nextCaughtSpecies = new HashSet<>();
        Set<String> nextKnownFormKeys = new HashSet<>();
        java.util.Map<String, DiscoveryStatus> nextSpeciesStatuses = new java.util.HashMap<>();
        for (var entry : source.entries().entrySet()) {
            class_2960 key = entry.getKey();
            com.ourstory.oscobblemon.pokedex.PokedexSnapshot.SpeciesEntry species = entry.getValue();
            if (key == null || species == null) continue;
            String speciesId = canonicalSpeciesId(key.toString());
            if (speciesId.isEmpty()) continue;
            DiscoveryStatus speciesStatus = mapProgress(species.progress());
            // UNKNOWN statuses are kept in the map too; in overlay they remove that species from
            // the merged sets.
            nextSpeciesStatuses.put(speciesId, speciesStatus);
            addSpeciesStatus(speciesId, speciesStatus, nextSeenSpecies, nextCaughtSpecies);

            for (var form : species.forms().entrySet()) {
                if (form.getKey() == null || form.getValue() == null) continue;
                DiscoveryStatus formStatus = mapProgress(form.getValue().progress());
                if (isDiscovered(formStatus)) {
                    String formKey = canonicalDexKey(speciesId, form.getKey());
                    if (!formKey.isEmpty()) {
                        nextKnownFormKeys.add(formKey);
                    }
                }
            }
        }
        return new PokedexSnapshot(nextSeenSpecies, nextCaughtSpecies, nextKnownFormKeys, nextSpeciesStatuses);
    }

    /**
     * CAUGHT fills both sets, SEEN only the seen set, and UNKNOWN adds nothing.
     */
    private static void addSpeciesStatus(String speciesId, DiscoveryStatus status, Set<String> seenSpecies, Set<String> caughtSpecies) {
        if (status == DiscoveryStatus.CAUGHT) {
            caughtSpecies.addAll(normalizeIds(speciesId));
            seenSpecies.addAll(normalizeIds(speciesId));
            return;
        }
        if (status == DiscoveryStatus.SEEN) {
            seenSpecies.addAll(normalizeIds(speciesId));
        }
    }

    private static void applySnapshot(PokedexSnapshot next, boolean completeSnapshot) {
        applySnapshot(next, completeSnapshot, true);
    }

    /**
     * Central apply step. Popups compare the cache as it was before this call with the new
     * snapshot. Changed ids are collected before the sets are replaced; form keys are replaced on
     * complete snapshots and only added to otherwise.
     */
    private static void applySnapshot(PokedexSnapshot next, boolean completeSnapshot, boolean allowNotifications) {
        // Taken first, because the sets below are overwritten.
        PokedexSnapshot previousSnapshot = snapshotFromCurrentCache();
        if (allowNotifications && shouldNotifyDiscoveries(previousSnapshot, next)) {
            notifyDiscoveries(previousSnapshot, next);
        }

        boolean changed = false;
        Set<String> changedIds = new HashSet<>();

        // Form-only reveals also dirty their parent species.
        collectChangedIds(SEEN_SPECIES, next.seenSpecies, changedIds);
        collectChangedIds(CAUGHT_SPECIES, next.caughtSpecies, changedIds);
        boolean formKeysChanged = collectChangedFormSpecies(SEEN_FORM_KEYS, next.knownFormKeys, changedIds);
        // Sets are replaced only when their contents differ, so an identical snapshot leaves
        // nothing marked dirty.
        if (!SEEN_SPECIES.equals(next.seenSpecies)) {
            SEEN_SPECIES.clear();
            SEEN_SPECIES.addAll(next.seenSpecies);
            changed = true;
        }
        if (!CAUGHT_SPECIES.equals(next.caughtSpecies)) {
            CAUGHT_SPECIES.clear();
            CAUGHT_SPECIES.addAll(next.caughtSpecies);
            changed = true;
        }
        if (completeSnapshot) {
            SEEN_FORM_KEYS.clear();
        }
        SEEN_FORM_KEYS.addAll(next.knownFormKeys);
        if (changed || formKeysChanged) {
            PokemonNameCache.markDirtyForSpecies(changedIds);
        }
        // An empty snapshot leaves the baseline flag set, so the first real data still arrives
        // silently.
        boolean initialBaselineApplied = initialDiscoveryBaselinePending
            && next != null && !next.isEmpty();
        // A first non-empty snapshot makes the cache usable even when it is partial.
        boolean firstSnapshotApplied = !cacheReady && next != null && !next.isEmpty();
        if (completeSnapshot || initialBaselineApplied || firstSnapshotApplied) {
            cacheReady = true;
        }
        if (initialBaselineApplied) {
            initialDiscoveryBaselinePending = false;
        }
    }

    /**
     * Once the cache is ready, an empty snapshot is dropped instead of wiping what is known,
     * covering Cobblemon data that is momentarily empty.
     */
    private static boolean shouldPreserveExistingSnapshot(PokedexSnapshot next) {
        return cacheReady
            && next != null
            && next.isEmpty();
    }

    /**
     * Dex key for a live Pokemon, built from PokemonIdentity.speciesId and its form name; empty
     * when the Pokemon or its species id is missing.
     */
    public static String buildPokemonDexKey(Pokemon pokemon) {
        if (pokemon == null) {
            return "";
        }

        String speciesId = PokemonIdentity.speciesId(pokemon);
        if (speciesId == null || speciesId.isBlank()) {
            return "";
        }

        return buildDexKey(speciesId, pokemon.getForm().getName());
    }

    /**
     * Species is only trimmed; the form is trimmed and lowercased. Example: (" pikachu ", " Alola
     * ") gives "pikachu#alola", and a null or blank form gives just "pikachu", unlike
     * canonicalDexKey, which returns empty then.
     */
    public static String buildDexKey(String speciesId, String formName) {
        String species = speciesId == null ? "" : speciesId.trim();
        if (species.isEmpty()) {
            return "";
        }

        String form = normalizeFormName(formName);
        if (form.isEmpty()) {
            return species;
        }

        return species + "#" + form;
    }

    /**
     * OWNED maps to CAUGHT, SEEN to SEEN, and UNREGISTERED or null to UNKNOWN.
     */
    private static DiscoveryStatus mapProgress(PokedexEntryProgress progress) {
        if (progress == null) return DiscoveryStatus.UNKNOWN;
        return switch (progress) {
            case OWNED -> DiscoveryStatus.CAUGHT;
            case SEEN -> DiscoveryStatus.SEEN;
            case UNREGISTERED -> DiscoveryStatus.UNKNOWN;
        };
    }

    /**
     * Expands one id into every spelling the sets may hold, so lookups and removals match
     * regardless of namespace. Example: "pikachu" yields "pikachu" and "cobblemon:pikachu" plus
     * the parsed id's toString and method_12832 values. Species case is kept; raw must not be
     * null, which every caller here checks.
     */
    static Set<String> normalizeIds(String raw) {
        Set<String> ids = new HashSet<>();
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) return ids;

        int formSeparator = trimmed.indexOf('#');
        // With '#', the form is lowercased and each species spelling is added both with and
        // without it, so "Pikachu#Alola" yields "Pikachu#alola" and "Pikachu" among others. A
        // leading '#' yields an empty set.
        if (formSeparator >= 0) {
            String rawSpecies = trimmed.substring(0, formSeparator).trim();
            String rawForm = normalizeFormName(trimmed.substring(formSeparator + 1));
            if (rawSpecies.isEmpty()) return ids;

            for (String speciesVariant : normalizeIds(rawSpecies)) {
                ids.add(speciesVariant + "#" + rawForm);
                ids.add(speciesVariant);
            }

            return ids;
        }

        ids.add(trimmed);
        String namespaced = trimmed.contains(":") ? trimmed : ("cobblemon:" + trimmed);
        ids.add(namespaced);
        try {
            class_2960 rl = class_2960.method_60654(namespaced);
            ids.add(rl.toString());
            ids.add(rl.method_12832());
        } catch (Throwable ignored) {
        }
        return ids;
    }

    /**
     * Logs a single warning naming the payload's class, or "null".
     */
    private static void warnMissingPokedexRecordsOnce(Object payload) {
        if (missingPokedexRecordsWarned) {
            return;
        }
        missingPokedexRecordsWarned = true;
        CatchIndicator.LOGGER.warn(
            "Catch Indicator could not obtain a client Pokedex snapshot from {}. "
                + "Nameplates may not update until the Cobblemon sync hook is adjusted.",
            payload == null ? "null" : payload.getClass().getName()
        );
    }

    /**
     * Uses Locale.ROOT so lowercasing does not depend on the default locale.
     */
    private static String normalizeFormName(String formName) {
        if (formName == null) {
            return "";
        }
        return formName.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Adds ids found in only one of the two sets; e.g. {a,b} versus {b,c} adds a and c.
     */
    private static void collectChangedIds(Set<String> current, Set<String> next, Set<String> changedIds) {
        for (String id : current) {
            if (!next.contains(id)) {
                changedIds.add(id);
            }
        }
        for (String id : next) {
            if (!current.contains(id)) {
                changedIds.add(id);
            }
        }
    }

    private static boolean hasAnyCachedDiscovery() {
        return !SEEN_SPECIES.isEmpty()
            || !CAUGHT_SPECIES.isEmpty()
            || !SEEN_FORM_KEYS.isEmpty();
    }

    /**
     * Popups need a ready cache, the popup setting enabled, and no silent baseline still pending.
     */
    private static boolean shouldNotifyDiscoveries(PokedexSnapshot previous, PokedexSnapshot next) {
        if (!cacheReady || !CatchIndicatorClientConfig.discoveryPopups()) {
            return false;
        }
        if (initialDiscoveryBaselinePending) {
            return false;
        }
        return true;
    }

    /**
     * Like collectChangedIds, but for form keys: records each added or removed key's species in
     * all its spellings and reports whether any key differs.
     */
    private static boolean collectChangedFormSpecies(Set<String> current, Set<String> next, Set<String> changedIds) {
        boolean changed = false;
        for (String formKey : current) {
            if (!next.contains(formKey)) {
                addChangedFormSpecies(formKey, changedIds);
                changed = true;
            }
        }
        for (String formKey : next) {
            if (!current.contains(formKey)) {
                addChangedFormSpecies(formKey, changedIds);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Example: "cobblemon:pikachu#alola" adds every normalized spelling of "cobblemon:pikachu".
     */
    private static void addChangedFormSpecies(String formKey, Set<String> changedIds) {
        if (changedIds == null) {
            return;
        }
        String speciesId = extractSpeciesIdFromDexKey(formKey);
        if (!speciesId.isEmpty()) {
            changedIds.addAll(normalizeIds(speciesId));
        }
    }

    /**
     * Rebuilds a snapshot from the live sets. Each entry, including "species#form" ones, is
     * reduced to its canonical species; seen entries use putIfAbsent and caught ones put, so
     * caught wins whatever the iteration order. Form keys are recanonicalized, and ones without a
     * form part drop out.
     */
    private static PokedexSnapshot snapshotFromCurrentCache() {
        java.util.Map<String, DiscoveryStatus> statuses = new java.util.HashMap<>();
        for (String speciesId : SEEN_SPECIES) {
            String canonicalId = canonicalSpeciesId(extractSpeciesIdFromDexKey(speciesId));
            if (!canonicalId.isEmpty()) {
                statuses.putIfAbsent(canonicalId, DiscoveryStatus.SEEN);
            }
        }
        for (String speciesId : CAUGHT_SPECIES) {
            String canonicalId = canonicalSpeciesId(extractSpeciesIdFromDexKey(speciesId));
            if (!canonicalId.isEmpty()) {
                statuses.put(canonicalId, DiscoveryStatus.CAUGHT);
            }
        }

        Set<String> knownForms = new HashSet<>();
        for (String formKey : SEEN_FORM_KEYS) {
            String speciesId = extractSpeciesIdFromDexKey(formKey);
            String formName = extractFormNameFromDexKey(formKey);
            String canonicalKey = canonicalDexKey(speciesId, formName);
            if (!canonicalKey.isEmpty()) {
                knownForms.add(canonicalKey);
            }
        }
        return snapshotForStatuses(statuses, knownForms);
    }

    /**
     * Canonicalizes status keys, treats a null status as UNKNOWN and fills the seen and caught
     * sets with normalized spellings; UNKNOWN species stay in the map but not in the sets.
     */
    private static PokedexSnapshot snapshotForStatuses(java.util.Map<String, DiscoveryStatus> statuses, Set<String> knownFormKeys) {
        Set<String> seenSpecies = new HashSet<>();
        Set<String> caughtSpecies = new HashSet<>();
        Set<String> forms = new HashSet<>();
        java.util.Map<String, DiscoveryStatus> canonicalStatuses = new java.util.HashMap<>();
        if (statuses != null) {
            for (var entry : statuses.entrySet()) {
                String speciesId = canonicalSpeciesId(entry.getKey());
                if (speciesId.isEmpty()) {
                    continue;
                }
                DiscoveryStatus status = entry.getValue() == null ? DiscoveryStatus.UNKNOWN : entry.getValue();
                canonicalStatuses.put(speciesId, status);
                if (status == DiscoveryStatus.SEEN || status == DiscoveryStatus.CAUGHT) {
                    seenSpecies.addAll(normalizeIds(speciesId));
                }
                if (status == DiscoveryStatus.CAUGHT) {
                    caughtSpecies.addAll(normalizeIds(speciesId));
                }
            }
        }
        if (knownFormKeys != null) {
            for (String formKey : knownFormKeys) {
                String speciesId = extractSpeciesIdFromDexKey(formKey);
                String formName = extractFormNameFromDexKey(formKey);
                String canonicalKey = canonicalDexKey(speciesId, formName);
                if (!canonicalKey.isEmpty()) {
                    forms.add(canonicalKey);
                }
            }
        }
        return new PokedexSnapshot(seenSpecies, caughtSpecies, forms, canonicalStatuses);
    }

    /**
     * Species popups go to species whose status moves from UNKNOWN or absent to SEEN or CAUGHT.
     * Form popups go to form keys new in next whose species was already known, so a first-time
     * species does not also raise form toasts.
     */
    private static void notifyDiscoveries(PokedexSnapshot previous, PokedexSnapshot next) {
        if (previous == null || next == null) {
            return;
        }

        Set<String> speciesPopups = new HashSet<>();
        Set<String> formPopups = new HashSet<>();

        for (var entry : next.speciesStatuses.entrySet()) {
            String speciesId = entry.getKey();
            DiscoveryStatus previousStatus = previous.speciesStatuses.getOrDefault(speciesId, DiscoveryStatus.UNKNOWN);
            DiscoveryStatus nextStatus = entry.getValue();
            // SEEN to CAUGHT raises nothing here; only a first discovery counts.
            if (previousStatus == DiscoveryStatus.UNKNOWN && isDiscovered(nextStatus)) {
                speciesPopups.add(speciesId);
            }
        }

        for (String formKey : next.knownFormKeys) {
            if (previous.knownFormKeys.contains(formKey)) {
                continue;
            }
            String speciesId = extractSpeciesIdFromDexKey(formKey);
            if (speciesId.isEmpty()) {
                continue;
            }
            DiscoveryStatus previousStatus = previous.speciesStatuses.getOrDefault(speciesId, DiscoveryStatus.UNKNOWN);
            DiscoveryStatus nextStatus = next.speciesStatuses.getOrDefault(speciesId, DiscoveryStatus.UNKNOWN);
            // Example: previous has pikachu SEEN and next adds "cobblemon:pikachu#alola", giving a
            // form popup; had pikachu been UNKNOWN before, only the species popup would show.
            if (speciesPopups.contains(speciesId) || (previousStatus == DiscoveryStatus.UNKNOWN && isDiscovered(nextStatus))) {
                continue;
            }
            String formName = extractFormNameFromDexKey(formKey);
            if (!formName.isEmpty()) {
                formPopups.add(canonicalDexKey(speciesId, formName));
            }
        }

        // More than 12 in one update are all dropped, e.g. 10 species plus 3 forms make 13 and
        // show none; the burst counter is not touched in that case.
        int popupCount = speciesPopups.size() + formPopups.size();
        if (popupCount > MAX_DISCOVERY_POPUPS_PER_UPDATE) {
            CatchIndicator.LOGGER.debug(
                "Suppressing {} discovery popups from one Pokedex update to avoid freezing after bulk grant commands.",
                popupCount
            );
            return;
        }
        // A dropped burst also clears toasts already queued.
        if (shouldSuppressDiscoveryPopupBurst(popupCount)) {
            CatchIndicator.LOGGER.debug(
                "Suppressing discovery popup burst to avoid freezing after bulk Pokedex grant commands."
            );
            DiscoveryToastManager.clear();
            return;
        }

        // Popups follow HashSet iteration, so their order is not fixed.
        for (String speciesId : speciesPopups) {
            showNewSpeciesPopup(speciesId);
        }
        for (String formKey : formPopups) {
            String speciesId = extractSpeciesIdFromDexKey(formKey);
            String formName = extractFormNameFromDexKey(formKey);
            if (!speciesId.isEmpty() && !formName.isEmpty()) {
                showNewFormPopup(speciesId, formName);
            }
        }
    }

    /**
     * Rolling window: each accepted update adds its count, and once the sum would pass 12 the
     * update is dropped and the count pinned at 12. Example: 5 popups, then 8 within 1000 ms,
     * gives 13 > 12, so the second batch is dropped. A count of zero never suppresses and never
     * opens a window.
     */
    private static boolean shouldSuppressDiscoveryPopupBurst(int popupCount) {
        if (popupCount <= 0) {
            return false;
        }

        long now = class_156.method_658();
        if (now - discoveryPopupBurstWindowStartMillis > DISCOVERY_POPUP_BURST_WINDOW_MS) {
            discoveryPopupBurstWindowStartMillis = now;
            discoveryPopupBurstCount = 0;
        }
        if (discoveryPopupBurstCount + popupCount > MAX_DISCOVERY_POPUPS_PER_UPDATE) {
            discoveryPopupBurstCount = MAX_DISCOVERY_POPUPS_PER_UPDATE;
            return true;
        }
        discoveryPopupBurstCount += popupCount;
        return false;
    }

    /**
     * Uses the test sink when one is set, otherwise shows a species toast.
     */
    private static void showNewSpeciesPopup(String speciesId) {
        if (speciesPopupSinkForTesting != null) {
            speciesPopupSinkForTesting.accept(speciesId);
            return;
        }
        DiscoveryToastManager.showNewSpecies(speciesId);
    }

    /**
     * Same routing for form popups.
     */
    private static void showNewFormPopup(String speciesId, String formName) {
        if (formPopupSinkForTesting != null) {
            formPopupSinkForTesting.accept(speciesId, formName);
            return;
        }
        DiscoveryToastManager.showNewForm(speciesId, formName);
    }

    private static boolean isDiscovered(DiscoveryStatus status) {
        return status == DiscoveryStatus.SEEN || status == DiscoveryStatus.CAUGHT;
    }

    /**
     * Live manager from ClientPokedexQueries; callers treat a null result as no data yet.
     */
    private static ClientPokedexManager resolveCurrentClientPokedexData() {
        return ClientPokedexQueries.manager();
    }

    /**
     * Lowercases, adds "cobblemon:" when no namespace is present, then round-trips through
     * class_2960.method_60654. Example: " Pikachu " becomes "cobblemon:pikachu" before parsing,
     * and that string is returned as it is if parsing throws. Null or blank gives "".
     */
    private static String canonicalSpeciesId(String speciesId) {
        if (speciesId == null) {
            return "";
        }
        String trimmed = speciesId.trim();
        if (trimmed.isEmpty()) {
            return "";
        }

        String normalized = trimmed.toLowerCase(Locale.ROOT);
        String namespaced = normalized.contains(":") ? normalized : ("cobblemon:" + normalized);
        try {
            return class_2960.method_60654(namespaced).toString();
        } catch (Throwable ignored) {
            return namespaced;
        }
    }

    /**
     * Needs both parts: an empty species or form gives "", which keeps form-less keys out of the
     * form sets.
     */
    private static String canonicalDexKey(String speciesId, String formName) {
        String species = canonicalSpeciesId(speciesId);
        if (species.isEmpty()) {
            return "";
        }
        String form = normalizeFormName(formName);
        if (form.isEmpty()) {
            return "";
        }
        return species + "#" + form;
    }

    /**
     * Text before the first '#', trimmed, or the whole key trimmed when there is none; e.g.
     * "cobblemon:pikachu#alola" gives "cobblemon:pikachu".
     */
    private static String extractSpeciesIdFromDexKey(String dexKey) {
        if (dexKey == null || dexKey.isBlank()) {
            return "";
        }
        int separator = dexKey.indexOf('#');
        if (separator < 0) {
            return dexKey.trim();
        }
        return dexKey.substring(0, separator).trim();
    }

    /**
     * Text after the first '#', trimmed; "" when there is no '#' or it is the last character. Case
     * is left unchanged.
     */
    private static String extractFormNameFromDexKey(String dexKey) {
        if (dexKey == null || dexKey.isBlank()) {
            return "";
        }
        int separator = dexKey.indexOf('#');
        if (separator < 0 || separator == dexKey.length() - 1) {
            return "";
        }
        return dexKey.substring(separator + 1).trim();
    }

    /**
     * Value passed between the build, overlay, diff and apply steps. The constructor stores the
     * given collections without copying, and every caller here passes newly built ones, so a
     * snapshot never shares sets with the live cache.
     */
    static final class PokedexSnapshot {
        private final Set<String> seenSpecies;
        private final Set<String> caughtSpecies;
        private final Set<String> knownFormKeys;
        /**
         * Canonical species id to status, used for popup diffs, overlay and isEmpty; the sets hold
         * the normalized spellings used for lookups.
         */
        private final java.util.Map<String, DiscoveryStatus> speciesStatuses;

        private PokedexSnapshot(
            Set<String> seenSpecies,
            Set<String> caughtSpecies,
            Set<String> knownFormKeys,
            java.util.Map<String, DiscoveryStatus> speciesStatuses
        ) {
            this.seenSpecies = seenSpecies;
            this.caughtSpecies = caughtSpecies;
            this.knownFormKeys = knownFormKeys;
            this.speciesStatuses = speciesStatuses;
        }

        /**
         * Merges this snapshot onto the live sets: they form the base, with statuses derived from
         * them, caught over seen. Each status here then overrides its species, and form keys only
         * grow. Example: live caught pikachu plus payload pikachu SEEN leaves it seen only, while
         * payload UNKNOWN removes it from both sets.
         */
        private PokedexSnapshot overlay(Set<String> currentSeenSpecies, Set<String> currentCaughtSpecies, Set<String> currentKnownFormKeys) {
            Set<String> mergedSeenSpecies = new HashSet<>(currentSeenSpecies);
            Set<String> mergedCaughtSpecies = new HashSet<>(currentCaughtSpecies);
            Set<String> mergedKnownFormKeys = new HashSet<>(currentKnownFormKeys);
            java.util.Map<String, DiscoveryStatus> mergedSpeciesStatuses = new java.util.HashMap<>();
            for (String speciesId : currentSeenSpecies) {
                String canonicalId = canonicalSpeciesId(extractSpeciesIdFromDexKey(speciesId));
                if (!canonicalId.isEmpty()) {
                    mergedSpeciesStatuses.put(canonicalId, DiscoveryStatus.SEEN);
                }
            }
            for (String speciesId : currentCaughtSpecies) {
                String canonicalId = canonicalSpeciesId(extractSpeciesIdFromDexKey(speciesId));
                if (!canonicalId.isEmpty()) {
                    mergedSpeciesStatuses.put(canonicalId, DiscoveryStatus.CAUGHT);
                }
            }
            for (var entry : speciesStatuses.entrySet()) {
                String speciesId = entry.getKey();
                DiscoveryStatus status = entry.getValue();
                mergedSpeciesStatuses.put(speciesId, status);
                // Removing every spelling first lets a downgrade or UNKNOWN take effect; adding
                // alone could never undo a caught mark.
                for (String normalized : normalizeIds(speciesId)) {
                    mergedSeenSpecies.remove(normalized);
                    mergedCaughtSpecies.remove(normalized);
                }
                if (status == DiscoveryStatus.SEEN || status == DiscoveryStatus.CAUGHT) {
                    mergedSeenSpecies.addAll(normalizeIds(speciesId));
                }
                if (status == DiscoveryStatus.CAUGHT) {
                    mergedCaughtSpecies.addAll(normalizeIds(speciesId));
                }
            }
            mergedKnownFormKeys.addAll(knownFormKeys);
            return new PokedexSnapshot(mergedSeenSpecies, mergedCaughtSpecies, mergedKnownFormKeys, mergedSpeciesStatuses);
        }

        /**
         * Empty only when all four parts are empty; a snapshot whose species are all UNKNOWN still
         * counts as non-empty because its status map has entries.
         */
        private boolean isEmpty() {
            return seenSpecies.isEmpty()
                && caughtSpecies.isEmpty()
                && knownFormKeys.isEmpty()
                && speciesStatuses.isEmpty();
        }
    }
}
