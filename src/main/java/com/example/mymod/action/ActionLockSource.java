package com.example.mymod.action;

import net.minecraft.server.level.ServerPlayer;

/**
 * A lock that a running action holds on a player through {@link ActionLockManager}.
 */
public interface ActionLockSource {
    /** The lock id; a player holds at most one lock per id. */
    String id();

    /** Whether the given action may start while this lock is held. */
    boolean allows(ActionType action);

    /** Whether holding this lock closes the player's open containers. */
    boolean closesContainers();

    /** Once this turns false the lock has ended, even if it was never removed. */
    boolean isStillValid(ServerPlayer player);
}
