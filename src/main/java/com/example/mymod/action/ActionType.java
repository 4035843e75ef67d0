package com.example.mymod.action;

/**
 * The actions that start under a lock id. A held lock is asked through
 * {@link ActionLockSource#allows(ActionType)} whether the action may start beside it.
 */
public enum ActionType {
    YUKONG_AIR_STEP(ActionLockIds.YUKONG_AIR_STEP);

    private final String lockId;

    ActionType(String lockId) {
        this.lockId = lockId;
    }

    /** The action that starts under this lock id, or null for an id no action uses. */
    public static ActionType byLockId(String lockId) {
        for (ActionType type : values()) {
            if (type.lockId.equals(lockId)) {
                return type;
            }
        }
        return null;
    }
}
