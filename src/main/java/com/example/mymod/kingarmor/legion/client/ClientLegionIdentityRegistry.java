package com.example.mymod.kingarmor.legion.client;

import com.example.mymod.kingarmor.legion.LegionRelations;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * The client's view of legion ownership. Nothing sends the legions to the client, so it answers
 * from what the entity itself carries there: its owner, as {@link LegionRelations} reads it.
 */
public final class ClientLegionIdentityRegistry {
    private ClientLegionIdentityRegistry() {
    }

    /** Whether the client-level entity with this id is a unit owned by that player. */
    public static boolean isOwnedBy(int entityId, UUID owner) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return false;
        }
        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        return entity != null && LegionRelations.isOwnedBy(entity, owner);
    }
}
