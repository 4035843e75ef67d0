package com.example.mymod.kingarmor.legion;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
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
        return isOwnedBy(entity, owner.m_20148_());
    }

    /** True when the entity carries that owner's UUID, on either side. */
    public static boolean isOwnedBy(Entity entity, UUID owner) {
        return entity.getPersistentData().m_128403_(OWNER_TAG)
                && owner.equals(entity.getPersistentData().m_128342_(OWNER_TAG));
    }
}
