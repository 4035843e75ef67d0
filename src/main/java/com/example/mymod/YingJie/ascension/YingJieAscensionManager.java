package com.example.mymod.YingJie.ascension;

import net.minecraft.world.entity.player.Player;

/**
 * Ying Jie's ascension as other weapons see it. The ascension itself keeps the player's state in
 * persistent data; Daluo is active while {@link #DALUO_TAG} is set.
 */
public final class YingJieAscensionManager {
    public static final String DALUO_TAG = "fantasyweapons:ying_jie_daluo_active";

    private YingJieAscensionManager() {
    }

    public static boolean isDaluoActive(Player player) {
        return player.getPersistentData().m_128471_(DALUO_TAG);
    }
}
