package com.example.mymod.kingarmor.legion;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Who a legion member serves. A summoned member carries its owner's UUID in its persistent data
 * under {@link #OWNER_TAG}.
 */
public final class LegionRelations {
    public static final String OWNER_TAG = "fantasyweapons:legion_owner";

    private LegionRelations() {
    }

    /** True when the entity is a legion member owned by this player. */
    public static boolean isOwnedLegionMember(Player owner, LivingEntity entity) {
        return entity.getPersistentData().m_128403_(OWNER_TAG)
                && owner.m_20148_().equals(entity.getPersistentData().m_128342_(OWNER_TAG));
    }
}
