package com.example.mymod.action;

/**
 * The ids under which actions hold their locks. One lock per id per player.
 */
public final class ActionLockIds {
    public static final String YUKONG_AIR_STEP = "fantasyweapons:yukong_air_step";

    private ActionLockIds() {
    }
}
