/*
 * Checks the per-player action lock registry through one player. Each lock is an anonymous
 * ActionLockSource whose permission and validity the test controls, and ActionLockManager.canStart
 * is asked after each register or remove. Every step depends on the state the step before left, so
 * the calls must stay in this order.
 */
package com.example.mymod.action;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ActionLockManagerTest {
    /**
     * The one-element array lets the test flip validity after registration, because isStillValid
     * reads valid[0] on every call and so sees a later write.
     */
    private static ActionLockSource lock(String id, boolean allows, boolean[] valid) {
        return new ActionLockSource() {
            @Override public String id() { return id; }
            @Override public boolean allows(ActionType action) { return allows; }
            @Override public boolean closesContainers() { return false; }
            @Override public boolean isStillValid(ServerPlayer player) { return valid[0]; }
        };
    }

    @Test
    void oneLockPerIdHeldLocksAreAskedAndAnInvalidLockEnds() {
        ServerPlayer player = ExampleHost.start().serverPlayer;
        String id = ActionLockIds.YUKONG_AIR_STEP;
        // Clears any lock already held under this id, so the first canStart starts from none.
        ActionLockManager.remove(player, id);
        assertTrue(ActionLockManager.canStart(player, id));

        boolean[] valid = {true};
        ActionLockManager.register(player, lock(id, true, valid));
        assertFalse(ActionLockManager.canStart(player, id), "the same id is held");
        valid[0] = false;
        assertTrue(ActionLockManager.canStart(player, id), "the held lock has ended itself");

        boolean[] other = {true};
        ActionLockManager.register(player, lock("other", false, other));
        assertFalse(ActionLockManager.canStart(player, id), "another lock forbids it");
        ActionLockManager.register(player, lock("other", true, other));
        assertTrue(ActionLockManager.canStart(player, id), "registering under the same id replaced it");
        ActionLockManager.remove(player, "other");
        // A second remove of an id that is already gone must not throw, and the canStart after it
        // shows that no lock remains.
        ActionLockManager.remove(player, "other");
        assertTrue(ActionLockManager.canStart(player, id));
    }
}
