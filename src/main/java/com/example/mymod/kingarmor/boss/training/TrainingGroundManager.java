package com.example.mymod.kingarmor.boss.training;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * The training ground's record of what a player did: casts and damage dealt, counted per ability
 * id, in the player's persistent data under {@link #TAG}.
 */
public final class TrainingGroundManager {
    public static final String TAG = "fantasyweapons:training";

    private TrainingGroundManager() {
    }

    /** Counts one cast of the ability. */
    public static void recordCast(ServerPlayer player, String abilityId) {
        CompoundTag casts = section(player, "casts");
        casts.m_128405_(abilityId, casts.m_128451_(abilityId) + 1);
    }

    /** Adds damage dealt by the named source; TrainingDamageContext reports it. */
    static void recordDamage(ServerPlayer player, String sourceId, float amount) {
        CompoundTag damage = section(player, "damage");
        damage.m_128350_(sourceId, damage.m_128457_(sourceId) + amount);
    }

    private static CompoundTag section(ServerPlayer player, String name) {
        CompoundTag data = player.getPersistentData();
        CompoundTag training = data.m_128469_(TAG);
        data.m_128365_(TAG, training);
        CompoundTag section = training.m_128469_(name);
        training.m_128365_(name, section);
        return section;
    }
}
