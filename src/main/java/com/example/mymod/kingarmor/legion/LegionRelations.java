package com.example.mymod.kingarmor.legion;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Who a legion member serves. A summoned member is an ownable entity that carries its owner's
 * UUID, which the game's entity data also brings to the clients.
 */
public final class LegionRelations {
    private LegionRelations() {
    }

    /** True when the entity is a legion member owned by this player. */
    public static boolean isOwnedLegionMember(Player owner, LivingEntity entity) {
        return isOwnedBy(entity, owner.m_20148_());
    }

    /** True when the entity carries that owner's UUID, on either side. */
    public static boolean isOwnedBy(Entity entity, UUID owner) {
        return entity instanceof OwnableEntity unit && owner.equals(unit.m_21805_());
    }
}
