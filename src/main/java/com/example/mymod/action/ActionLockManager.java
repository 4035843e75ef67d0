package com.example.mymod.action;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * The locks each player holds, one per id. A lock whose isStillValid turns false ends and is
 * dropped the next time the player's locks are looked at.
 */
public final class ActionLockManager {
    private static final Map<UUID, Map<String, ActionLockSource>> LOCKS = new HashMap<>();

    private ActionLockManager() {
    }

    /** Holds the lock under its id, replacing a lock held under the same id. */
    public static void register(ServerPlayer player, ActionLockSource source) {
        LOCKS.computeIfAbsent(player.m_20148_(), ignored -> new LinkedHashMap<>()).put(source.id(), source);
    }

    /** Ends the lock held under that id; nothing happens when none is held. */
    public static void remove(ServerPlayer player, String id) {
        Map<String, ActionLockSource> held = LOCKS.get(player.m_20148_());
        if (held != null) {
            held.remove(id);
            if (held.isEmpty()) {
                LOCKS.remove(player.m_20148_());
            }
        }
    }

    /**
     * An action may start under the id when no valid lock is held under that id and every other
     * valid lock allows it.
     */
    public static boolean canStart(ServerPlayer player, String id) {
        Map<String, ActionLockSource> held = LOCKS.get(player.m_20148_());
        if (held == null) {
            return true;
        }
        held.values().removeIf(lock -> !lock.isStillValid(player));
        if (held.isEmpty()) {
            LOCKS.remove(player.m_20148_());
            return true;
        }
        if (held.containsKey(id)) {
            return false;
        }
        ActionType action = ActionType.byLockId(id);
        return action == null || held.values().stream().allMatch(lock -> lock.allows(action));
    }
}
